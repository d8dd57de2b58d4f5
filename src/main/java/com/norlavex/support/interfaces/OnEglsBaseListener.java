/*
 * Single no-argument callback signalling that EglsBase initialisation finished.
 */
package com.norlavex.support.interfaces;

/**
 * EglsBase 初始化完成回调
 */
public interface OnEglsBaseListener {
    void onInitOK();
}
