package com.norlavex.socialization.components;

import com.norlavex.socialization.interfaces.OnAGSDataSubmitCallback;

/**
 * Holds the callback the pay channels report to. The pay screen sets it through the
 * instance, and the channels read the static field.
 */
public class AGSHelper {
    public static OnAGSDataSubmitCallback onAGSDataSubmitCallback = null;
    private static AGSHelper instance = null;

    public static synchronized AGSHelper getInstance() {
        if (instance == null) {
            instance = new AGSHelper();
        }
        return instance;
    }

    private AGSHelper() {

    }

    public void setOnAGSDataSubmitCallback(OnAGSDataSubmitCallback callback) {
        onAGSDataSubmitCallback = callback;
    }
}
