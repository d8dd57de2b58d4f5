/*
 * Writes debug lines under one fixed tag and shows short toasts, skipping the toast when the
 * context is null.
 */
package com.norlavex.support.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * 日志与提示
 */
public class LogUtil {
    private static final String TAG = "EglsSupport";

    public static void debug(String message) {
        Log.d(TAG, "" + message);
    }

    public static void toast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
