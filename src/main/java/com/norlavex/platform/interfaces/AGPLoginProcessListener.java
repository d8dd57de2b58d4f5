package com.norlavex.platform.interfaces;

/**
 * Told the outcome of a login; code 0 (Action.Response.SUCCESS) means success.
 */
public interface AGPLoginProcessListener {
    void onLoginProcess(int code, String token, String uid, String accountType, String nickName);

    void onLoginCancel();

    void onTokenFailure();
}
