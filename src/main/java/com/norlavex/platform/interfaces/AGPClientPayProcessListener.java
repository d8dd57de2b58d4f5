package com.norlavex.platform.interfaces;

/**
 * Told how a payment started by AGPManager.eglsPay ended.
 */
public interface AGPClientPayProcessListener {
    void onClientPayFinish(String eglsOrderId);

    void onClientPayError();

    void onClientPayCancel();
}
