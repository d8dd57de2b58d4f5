/*
 * Stand-in for the IGAWorks analytics SDK wrapper (outside code; nothing may be sent from
 * here). It records each event as a log line (AGPLogger).
 */
package com.norlavex.platform.igaw;

import android.app.Activity;

import com.norlavex.platform.components.AGPLogger;

public class IgawHelper {

    private static IgawHelper instance = null;
    private boolean started = false;

    public static synchronized IgawHelper getInstance() {
        if (instance == null) {
            instance = new IgawHelper();
        }
        return instance;
    }

    private IgawHelper() {

    }

    private void record(String event) {
        AGPLogger.log("IgawHelper -> event " + event + (started ? "" : " (not started)"));
    }

    public void checkState(Activity activity) {
        started = activity != null;
        record("start");
    }

    public void eventIgawSocialLogin() {
        record("social_login");
    }

    public void eventIgawPurchase(Activity activity, String orderId, String productId, String productName,
                                  double price, int quantity, String currency) {
        record("purchase:orderId=" + orderId + ",productId=" + productId + ",productName=" + productName
                + ",price=" + price + ",quantity=" + quantity + ",currency=" + currency);
    }
}
