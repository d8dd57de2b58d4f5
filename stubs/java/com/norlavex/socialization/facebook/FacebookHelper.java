/*
 * Stand-in for the Facebook login SDK wrapper (outside code; the sign-in service can't run
 * here). requestLogin answers success, on the main thread, with the identity of this device
 * for the channel "Facebook" (see ChannelIdentity), which the passport stand-in accepts.
 */
package com.norlavex.socialization.facebook;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norlavex.socialization.ChannelIdentity;
import com.norlavex.support.utils.LogUtil;

public class FacebookHelper {

    public interface FacebookSignInCallback {
        void onSuccess(String token, String uid, String nick);

        void onCancel();

        void onError();
    }

    public void requestLogin(final Activity activity, boolean isChangeAccount, final FacebookSignInCallback callback) {
        LogUtil.debug("FacebookHelper -> requestLogin():isChangeAccount = " + isChangeAccount);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String uid = ChannelIdentity.uid(activity, "Facebook");
                callback.onSuccess(ChannelIdentity.token("Facebook", uid), uid, ChannelIdentity.nick("Facebook", uid));
            }
        });
    }
}
