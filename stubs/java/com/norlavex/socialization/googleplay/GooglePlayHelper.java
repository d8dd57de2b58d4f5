/*
 * Stand-in for the Google Play billing SDK wrapper (outside code; billing can't run here), reached
 * through AGSManager.getGooglePlayHelper(). It answers unpaid, as UnpaidPurchase says.
 */
package com.norlavex.socialization.googleplay;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.UnpaidPurchase;

public class GooglePlayHelper {

    private final UnpaidPurchase purchase = new UnpaidPurchase("GooglePlayHelper");

    public void requestPurchase(Activity activity, String productId, String eglsOrderId, int requestCode) {
        purchase.start(activity, eglsOrderId);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        purchase.onActivityResult(requestCode, resultCode);
    }
}
