/*
 * Shared by the store billing stand-ins (GooglePlayHelper, MyCardHelper, OneStoreHelper,
 * GashHelper; outside code, billing can't run here). A purchase answers unpaid, through
 * AGSHelper.onAGSDataSubmitCallback with ContentValues {"eglsOrderId"}: after PAY_SHEET_MILLIS
 * (500 ms) the user leaves the purchase sheet (Step.CANCEL), told by a toast, unless the paying
 * activity is already finishing. A purchase result handed back through onActivityResult can't be
 * confirmed with any store here, so it answers Step.ERROR.
 */
package com.norlavex.socialization;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.LogUtil;

public class UnpaidPurchase {

    private static final long PAY_SHEET_MILLIS = 500;

    private final String store;
    private String pendingOrderId = "";

    public UnpaidPurchase(String store) {
        this.store = store;
    }

    public void start(final Activity activity, final String orderId) {
        LogUtil.debug(store + " -> requestPurchase():eglsOrderId = " + orderId);
        pendingOrderId = orderId;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && orderId.equals(pendingOrderId)) {
                    pendingOrderId = "";
                    LogUtil.toast(activity, store + ": purchase left unpaid");
                    report(Action.Step.CANCEL.ordinal(), orderId);
                }
            }
        }, PAY_SHEET_MILLIS);
    }

    public void onActivityResult(int requestCode, int resultCode) {
        LogUtil.debug(store + " -> onActivityResult():requestCode = " + requestCode + ", resultCode = " + resultCode);
        String orderId = pendingOrderId;
        pendingOrderId = "";
        report(Action.Step.ERROR.ordinal(), orderId);
    }

    private void report(int step, String orderId) {
        if (AGSHelper.onAGSDataSubmitCallback != null) {
            ContentValues values = new ContentValues();
            values.put("eglsOrderId", orderId);
            AGSHelper.onAGSDataSubmitCallback.onDataSubmit(step, values);
        }
    }
}
