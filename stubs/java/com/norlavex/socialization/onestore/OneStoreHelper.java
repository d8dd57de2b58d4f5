/*
 * Stand-in for the ONE store billing SDK wrapper (outside code; billing can't run here), reached
 * through AGSManager.getOneStoreHelper(). It answers unpaid, through
 * AGSHelper.onAGSDataSubmitCallback with ContentValues {"eglsOrderId"}: after
 * PAY_SHEET_MILLIS (500 ms) the user leaves the purchase sheet (Step.CANCEL), unless the paying
 * activity is already finishing. A purchase result handed back through onActivityResult
 * can't be confirmed with any store here, so it answers Step.ERROR.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.components.AGSHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.utils.LogUtil;

public class OneStoreHelper {

    private static final long PAY_SHEET_MILLIS = 500;

    private String pendingOrderId = "";

    public void requestPurchase(final Activity activity, String orderInfo, String productName, String productId, int requestCode) {
        LogUtil.debug("OneStoreHelper -> requestPurchase():eglsOrderId = " + orderInfo);
        pendingOrderId = orderInfo;
        final String orderId = orderInfo;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing() && orderId.equals(pendingOrderId)) {
                    pendingOrderId = "";
                    report(Action.Step.CANCEL.ordinal(), orderId);
                }
            }
        }, PAY_SHEET_MILLIS);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.debug("OneStoreHelper -> onActivityResult():requestCode = " + requestCode + ", resultCode = " + resultCode);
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
