/*
 * Requests one runtime permission at a time and routes the system's answer to the caller's
 * OnPermissionCallback. request() answers at once when the permission is already granted,
 * otherwise stores the permission, callback and AGM flag in static fields and asks the activity.
 * The host must forward onRequestPermissionsResult() here, which consumes the stored callback at
 * most once; a new request before the answer replaces the pending one.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlavex.support.interfaces.OnPermissionCallback;

/**
 * 运行时权限申请；一次只等待一个申请的结果
 */
public class PermissionUtil {
    /**
     * Results with any other request code are ignored, leaving other permission requests in the
     * same activity alone.
     */
    private static final int REQUEST_CODE = 0x4547;

    // 等待结果的申请是否来自 AGM(AGMHelper 只转发这种结果)
    private static boolean isAGMRequest = false;
    // 调用方用来标记当前申请的权限是否必需
    private static boolean isNecessary = false;
    private static String pendingPermission = null;
    private static OnPermissionCallback pendingCallback = null;

    /**
     * 已有权限时直接回调 onActive，否则向系统申请，结果由 onRequestPermissionsResult() 回调
     *
     * @param isAGMRequest 申请来自 AGM(游戏管理层)
     * @param isAGPRequest 申请来自 AGP(平台层)
     */
    public static void request(Activity activity, String permission, boolean isAGMRequest, boolean isAGPRequest,
                               OnPermissionCallback callback) {
        if (check(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onActive(activity, permission);
            }
            return;
        }
        PermissionUtil.isAGMRequest = isAGMRequest;
        pendingPermission = permission;
        pendingCallback = callback;
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE);
    }

    public static int check(Activity activity, String permission) {
        return activity.checkSelfPermission(permission);
    }

    public static boolean isAGMRequest() {
        return isAGMRequest;
    }

    public static boolean isNecessary() {
        return isNecessary;
    }

    public static void setNecessary(boolean necessary) {
        isNecessary = necessary;
    }

    /**
     * 授权 → onActive；拒绝但还可以再问 → onContinue；拒绝且不再询问 → onClosed
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // Stray or repeated results return here, since after the first answer the callback is
        // null.
        if (requestCode != REQUEST_CODE || pendingCallback == null || permissions == null || grantResults == null) {
            return;
        }
        OnPermissionCallback callback = pendingCallback;
        String permission = pendingPermission;
        // Pending state is cleared before calling back, so a callback can start a new request
        // without its state being wiped afterwards.
        pendingCallback = null;
        pendingPermission = null;
        int result = PackageManager.PERMISSION_DENIED;
        // Only the entry for the pending permission counts; empty result arrays, as when the
        // request is interrupted, leave it denied.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (permissions[i].equals(permission)) {
                result = grantResults[i];
            }
        }
        if (result == PackageManager.PERMISSION_GRANTED) {
            callback.onActive(activity, permission);
        } else if (activity.shouldShowRequestPermissionRationale(permission)) {
            callback.onContinue(activity, permission);
        } else {
            callback.onClosed(activity, permission, true);
        }
    }
}
