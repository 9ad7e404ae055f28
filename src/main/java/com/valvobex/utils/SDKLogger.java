/*
 * Sends Log output only while the static DEBUG flag is on (it is off by default), and writes each
 * message under the single tag SSPSDK as label==>>message.
 */
package com.valvobex.utils;

import android.util.Log;

public class SDKLogger {
    /**
     * Public and mutable, so it can be set directly as well as through setDebug; each logging call
     * reads it afresh.
     */
    public static boolean DEBUG = false;
    private static final String TAG = "SSPSDK";

    public static void setDebug(boolean b) {
        SDKLogger.DEBUG = b;
    }

    public static void i(String label, String message) {
        if (DEBUG) {
            Log.i(TAG, label + "==>>" + message);
        }
    }

    public static void d(String label, String message) {
        if (DEBUG) {
            Log.d(TAG, label + "==>>" + message);
        }
    }

    public static void e(String label, String message) {
        if (DEBUG) {
            Log.e(TAG, label + "==>>" + message);
        }
    }
}
