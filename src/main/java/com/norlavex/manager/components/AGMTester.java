package com.norlavex.manager.components;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

/**
 * Debug output of the engine host layer. printDebug writes to the log only while printing is on
 * (AGMHelper and AGMBase switch it from the log settings).
 */
public class AGMTester {

    private static final String TAG = "AGMTester";

    private static boolean isPrint = false;

    public static void setPrint(boolean print) {
        isPrint = print;
    }

    public static void printDebug(String msg) {
        if (isPrint) {
            Log.d(TAG, "" + msg);
        }
    }

    /**
     * Shows a short toast; callers may be on any thread, so it is posted to the UI thread.
     */
    public static void toast(final Activity activity, final String msg) {
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
