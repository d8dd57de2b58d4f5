package com.norlavex.support.interfaces;

/**
 * 简单动作回调(只作为类型保存，代码里没有调用它的成员)
 */
public interface OnSimpleActionCallback {
}
