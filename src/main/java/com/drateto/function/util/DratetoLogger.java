package com.drateto.function.util;

import android.util.Log;

import com.drateto.network.Logger;

/**
 * Debug log of the function module; writes only while debugging is on (Logger.getDebug()).
 */
public class DratetoLogger {

    private static final String TAG = "Drateto";

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        if (Logger.getDebug()) {
            Log.d(tag, message);
        }
    }
}
