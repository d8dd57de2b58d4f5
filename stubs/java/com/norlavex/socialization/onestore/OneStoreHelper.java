/*
 * Stand-in for the ONE store billing SDK wrapper (outside code; billing can't run here), reached
 * through AGSManager.getOneStoreHelper(). It answers unpaid, as UnpaidPurchase says.
 */
package com.norlavex.socialization.onestore;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.UnpaidPurchase;

public class OneStoreHelper {

    private final UnpaidPurchase purchase = new UnpaidPurchase("OneStoreHelper");

    public void requestPurchase(Activity activity, String orderInfo, String productName, String productId, int requestCode) {
        purchase.start(activity, orderInfo);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        purchase.onActivityResult(requestCode, resultCode);
    }
}
