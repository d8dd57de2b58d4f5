package com.norlavex.platform.interfaces;

/**
 * Told how binding a guest account to a real account ended.
 */
public interface AGPGuestBindProcessListener {
    void onGuestBindProcess(int code, String type, String info);

    void onGuestBindCancel();
}
