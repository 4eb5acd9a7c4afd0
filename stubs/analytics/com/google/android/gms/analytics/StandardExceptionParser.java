// Stand-in for Google Analytics' StandardExceptionParser: describes an exception in one line.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    public StandardExceptionParser(Context context, Collection<String> paquetes) {
    }

    public String getDescription(String hilo, Throwable t) {
        return String.format("%s (@%s)", t, hilo);
    }
}
