/*
 * Stand-in for the Alipay SDK wrapper (outside code; billing can't run here). It answers
 * unpaid: after PAY_SHEET_MILLIS (500 ms) the user leaves the pay sheet, status "6001", unless the
 * paying activity is already finishing. Order info without an order number answers "4000".
 */
package com.norlavex.socialization.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.support.utils.LogUtil;

public class AliPayHelper {

    private static final long PAY_SHEET_MILLIS = 500;

    public interface OnAliPayResultCallback {
        void onPayResult(String resultStatus);
    }

    public void requestPurchase(final Activity activity, String orderInfo, final OnAliPayResultCallback callback) {
        LogUtil.debug("AliPayHelper -> requestPurchase():orderInfo = " + orderInfo);
        final boolean hasOrder = orderInfo != null && orderInfo.contains("out_trade_no=");
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!hasOrder) {
                    callback.onPayResult("4000");
                } else if (!activity.isFinishing()) {
                    callback.onPayResult("6001");
                }
            }
        }, hasOrder ? PAY_SHEET_MILLIS : 0);
    }
}
