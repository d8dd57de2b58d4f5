package com.norlavex.platform.interfaces;

/**
 * Told once SDK init has finished; code 0 (Action.Step.SUCCESS) means success.
 */
public interface AGPInitProcessListener {
    void onInitProcess(int code, String message);
}
