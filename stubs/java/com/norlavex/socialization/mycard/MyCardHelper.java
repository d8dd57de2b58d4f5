/*
 * Stand-in for the MyCard billing SDK wrapper (outside code; billing can't run here), reached
 * through AGSManager.getMyCardHelper(). It answers unpaid, as UnpaidPurchase says.
 */
package com.norlavex.socialization.mycard;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.UnpaidPurchase;

public class MyCardHelper {

    private final UnpaidPurchase purchase = new UnpaidPurchase("MyCardHelper");

    public void requestPurchase(Activity activity, String orderInfo) {
        purchase.start(activity, orderInfo);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        purchase.onActivityResult(requestCode, resultCode);
    }
}
