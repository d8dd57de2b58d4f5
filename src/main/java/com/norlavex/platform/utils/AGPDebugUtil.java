package com.norlavex.platform.utils;

import android.util.Log;

/**
 * Debug output of the AGP screens.
 */
public class AGPDebugUtil {
    private static final String TAG = "AGPDebugUtil";

    public static void printInfo(String info) {
        Log.i(TAG, "" + info);
    }
}
