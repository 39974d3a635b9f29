package com.drateto.securities.utility;

import android.util.Log;

/**
 * Debug log of the trade (securities) side. mode is a bit mask set by TradeImplOther.setDebug:
 * bit 2 writes debug lines to logcat.
 */
public class Logger {
    private static final String TAG = "DratetoTP";
    private static int mode;

    public static void setDebug(int mode) {
        Logger.mode = mode;
    }

    public static int getMode() {
        return mode;
    }

    public static void debug(String message) {
        debug(message, null);
    }

    public static void debug(String message, Throwable throwable) {
        if ((mode & 0x2) > 0) {
            if (message == null) {
                message = "";
            }
            Log.d(TAG, throwable != null ? message + "\n" + Log.getStackTraceString(throwable) : message);
        }
    }
}
