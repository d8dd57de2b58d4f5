/*
 * Stand-in for the WeChat SDK wrapper (outside code; sign-in and WeChat Pay can't run here).
 * - requestLogin answers success with one code, "openId:token", for this device's identity
 *   on the channel "WeChat" (see ChannelIdentity); the passport stand-in takes it apart.
 * - requestUserInfo answers the nick name when the access token is the one the passport
 *   stand-in gave for that openId, else error 40001.
 * - requestPurchase checks the order's sign, then answers unpaid: the user leaves the pay
 *   sheet (onCancel) after PAY_SHEET_MILLIS (500 ms), unless the paying activity is already finishing.
 *   A bad sign answers onError.
 */
package com.norlavex.socialization.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.ChannelIdentity;
import com.norlavex.support.utils.LogUtil;

public class WeChatHelper {

    private static final long PAY_SHEET_MILLIS = 500;

    public interface WeChatSignInCallback {
        void onSuccess(String data);

        void onError(int errCode, String message);

        void onCancel();
    }

    public interface RequestUserInfoCallback {
        void onResponse(String data, int errCode, String message);
    }

    public interface WeChatPurchaseCallback {
        void onSuccess();

        void onError(int code, String reason);

        void onCancel();
    }

    public void requestLogin(final Activity activity, final WeChatSignInCallback callback) {
        LogUtil.debug("WeChatHelper -> requestLogin()");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = ChannelIdentity.uid(activity, "WeChat");
                callback.onSuccess(openId + ":" + ChannelIdentity.token("WeChat", openId));
            }
        });
    }

    public void requestUserInfo(final String accessToken, final String openId, final RequestUserInfoCallback callback) {
        LogUtil.debug("WeChatHelper -> requestUserInfo():openId = " + openId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (ChannelIdentity.verify("WeChat-access", openId, accessToken)) {
                    callback.onResponse(ChannelIdentity.nick("WeChat", openId), 0, "ok");
                } else {
                    callback.onResponse("", 40001, "invalid access token");
                }
            }
        });
    }

    public void requestPurchase(final Activity activity, String partnerId, String prepayId, String nonceStr,
                                String timeStamp, String sign, final WeChatPurchaseCallback callback) {
        LogUtil.debug("WeChatHelper -> requestPurchase():prepayId = " + prepayId);
        final boolean signed = ChannelIdentity.hash(partnerId + "|" + prepayId + "|" + nonceStr + "|" + timeStamp).equals(sign);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!signed) {
                    callback.onError(-1, "the order's sign does not match");
                } else if (!activity.isFinishing()) {
                    callback.onCancel();
                }
            }
        }, signed ? PAY_SHEET_MILLIS : 0);
    }
}
