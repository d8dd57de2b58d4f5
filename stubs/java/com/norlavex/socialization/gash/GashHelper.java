/*
 * Stand-in for the GASH billing SDK wrapper (outside code; billing can't run here), reached
 * through AGSManager.getGashHelper(). It answers unpaid, as UnpaidPurchase says.
 */
package com.norlavex.socialization.gash;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.UnpaidPurchase;

public class GashHelper {

    private final UnpaidPurchase purchase = new UnpaidPurchase("GashHelper");

    public void requestPurchase(Activity activity, String token, String gashOrderId) {
        purchase.start(activity, gashOrderId);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        purchase.onActivityResult(requestCode, resultCode);
    }
}
