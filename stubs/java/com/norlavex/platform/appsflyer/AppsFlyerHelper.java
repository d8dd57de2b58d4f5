/*
 * Stand-in for the AppsFlyer analytics SDK wrapper (outside code; nothing may be sent from
 * here). It records each event as a log line (AGPLogger) and keeps the user id and the
 * purchase parameters the events carry.
 */
package com.norlavex.platform.appsflyer;

import android.app.Activity;

import com.norlavex.platform.components.AGPLogger;

import java.util.Map;

public class AppsFlyerHelper {

    private static AppsFlyerHelper instance = null;
    private boolean started = false;
    private String customerUserId = "";
    private String purchase = "";

    public static synchronized AppsFlyerHelper getInstance() {
        if (instance == null) {
            instance = new AppsFlyerHelper();
        }
        return instance;
    }

    private AppsFlyerHelper() {

    }

    private void record(String event) {
        AGPLogger.log("AppsFlyerHelper -> event " + event + (started ? "" : " (not started)")
                + ", customerUserId = " + customerUserId);
    }

    public void checkState(Activity activity) {
        started = activity != null;
        record("start:" + (activity == null ? "" : activity.getPackageName()));
    }

    public void setCustomerUserId(String eglsUid) {
        customerUserId = eglsUid == null ? "" : eglsUid;
    }

    public void trackEventCustom(Activity activity, String eventName, Map<String, Object> values) {
        record(eventName + ":" + values);
    }

    public void trackEventOneCallLogin() {
        record("one_call_login");
    }

    public void setPurchaseParams(String amount, String cpOrderInfo, String productId, String productName, String orderInfo) {
        purchase = "amount=" + amount + ",cpOrderInfo=" + cpOrderInfo + ",productId=" + productId
                + ",productName=" + productName + ",orderInfo=" + orderInfo;
    }

    public void trackEventPurchase(Activity activity) {
        record("purchase:" + purchase);
    }
}
