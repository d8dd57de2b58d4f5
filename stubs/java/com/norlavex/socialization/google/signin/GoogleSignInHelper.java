/*
 * Stand-in for the Google sign-in SDK wrapper (outside code; the sign-in service can't run
 * here). requestLogin answers success, on the main thread, with the identity of this device
 * for the channel "Google" (see ChannelIdentity), which the passport stand-in accepts.
 */
package com.norlavex.socialization.google.signin;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.ChannelIdentity;
import com.norlavex.support.utils.LogUtil;

public class GoogleSignInHelper {

    public interface GoogleSignInCallback {
        void onSuccess(String token, String uid, String nick);

        void onCancel();

        void onError();
    }

    public void requestLogin(final Activity activity, boolean isChangeAccount, final GoogleSignInCallback callback) {
        LogUtil.debug("GoogleSignInHelper -> requestLogin():isChangeAccount = " + isChangeAccount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = ChannelIdentity.uid(activity, "Google");
                callback.onSuccess(ChannelIdentity.token("Google", uid), uid, ChannelIdentity.nick("Google", uid));
            }
        });
    }
}
