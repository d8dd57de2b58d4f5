package com.norlavex.socialization.interfaces;

import android.content.ContentValues;

/**
 * How a pay channel reports a step (an Action.Step ordinal) of a purchase; values carry
 * "eglsOrderId" when the channel knows the order.
 */
public interface OnAGSDataSubmitCallback {
    void onDataSubmit(int stepAction, ContentValues values);
}
