// Stand-in for Google Analytics' Tracker: logs each hit it is sent.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String _pantalla;

    public void setScreenName(String pantalla) {
        _pantalla = pantalla;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "hit " + hit + " en " + _pantalla);
    }
}
