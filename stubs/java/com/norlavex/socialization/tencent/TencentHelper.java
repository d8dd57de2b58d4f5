/*
 * Stand-in for the Tencent QQ login SDK wrapper (outside code; the sign-in service can't run
 * here). requestLogin answers success, on the main thread, with the identity of this device
 * for the channel "QQ" (see ChannelIdentity), which the passport stand-in accepts. Note the
 * order of onSuccess: openId first, then the token.
 */
package com.norlavex.socialization.tencent;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.ChannelIdentity;
import com.norlavex.support.utils.LogUtil;

public class TencentHelper {

    public interface TencentSignInCallback {
        void onSuccess(String openId, String token, String nick);

        void onCancel();

        void onError();
    }

    public void requestLogin(final Activity activity, boolean isChangeAccount, final TencentSignInCallback callback) {
        LogUtil.debug("TencentHelper -> requestLogin():isChangeAccount = " + isChangeAccount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String openId = ChannelIdentity.uid(activity, "QQ");
                callback.onSuccess(openId, ChannelIdentity.token("QQ", openId), ChannelIdentity.nick("QQ", openId));
            }
        });
    }
}
