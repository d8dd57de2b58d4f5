package com.norlavex.support.interfaces;

import android.app.Activity;

/**
 * 运行时权限申请结果回调
 */
public interface OnPermissionCallback {
    // 被拒绝，但还可以再次申请
    void onContinue(Activity activity, String permission);

    // 被拒绝且不再询问
    void onClosed(Activity activity, String permission, boolean isRationaleClosed);

    // 已获得权限
    void onActive(Activity activity, String permission);
}
