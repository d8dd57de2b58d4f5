package com.norlavex.platform.interfaces;

/**
 * Told every outcome of a mail or mobile registration.
 */
public interface AGPRegisterProcessListenter {
    void onRegisterProcess(int code, String message);
}
