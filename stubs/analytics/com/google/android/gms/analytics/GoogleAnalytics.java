// Stand-in for Google Analytics, which no registry here serves: it keeps the calls that
// AppFideliza makes and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics _instancia;
    private int _periodo;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (_instancia == null)
            _instancia = new GoogleAnalytics();
        return _instancia;
    }

    public void setLocalDispatchPeriod(int segundos) {
        _periodo = segundos;
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }

    public void dispatchLocalHits() {
        Log.d("Analytics", "dispatchLocalHits (periodo " + _periodo + " s)");
    }
}
