/*
 * Writes messages to the Android log under one tag at info, debug or error level. Concatenating
 * with the empty string turns a null message into the text "null".
 */
package com.norlavex.platform.components;

import android.util.Log;

/**
 * Log output of the AGP components.
 */
public class AGPLogger {
    private static final String TAG = "AGPLogger";

    public static void log(String message) {
        Log.i(TAG, "" + message);
    }

    public static void debug(String message) {
        Log.d(TAG, "" + message);
    }

    public static void error(String message) {
        Log.e(TAG, "" + message);
    }
}
