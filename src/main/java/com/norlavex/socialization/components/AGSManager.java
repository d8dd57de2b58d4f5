/*
 * Keeps one lazily made helper per third-party channel in static fields, nine in all. Every getter
 * is synchronized on the class, so concurrent first calls still build a single helper, and later
 * calls return that same object. initSDK only logs the activity's class name and calls each
 * getter; it passes the activity to none of them. onActivityResult forwards nothing to any helper.
 */
package com.norlavex.socialization.components;

import android.app.Activity;
import android.content.Intent;

import com.norlavex.socialization.alipay.AliPayHelper;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.gash.GashHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.googleplay.GooglePlayHelper;
import com.norlavex.socialization.mycard.MyCardHelper;
import com.norlavex.socialization.onestore.OneStoreHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.utils.LogUtil;

/**
 * Facade of the third-party sign-in and pay channels. initSDK makes one helper per channel;
 * each getter makes its helper on first use if initSDK has not run yet.
 */
public class AGSManager {
    private static WeChatHelper weChatHelper = null;
    private static GoogleSignInHelper googleSignInHelper = null;
    private static FacebookHelper facebookHelper = null;
    private static TencentHelper tencentHelper = null;
    private static AliPayHelper aliPayHelper = null;
    private static GooglePlayHelper googlePlayHelper = null;
    private static MyCardHelper myCardHelper = null;
    private static OneStoreHelper oneStoreHelper = null;
    private static GashHelper gashHelper = null;

    public static void initSDK(Activity activity) {
        // A null activity is logged as "null" and init goes on, because no helper receives it.
        LogUtil.debug("AGSManager -> initSDK():" + (activity == null ? "null" : activity.getClass().getSimpleName()));
        // Each helper's constructor runs here on the calling thread, in this order; helpers
        // already made by an earlier getter call are kept, not rebuilt.
        getWeChatHelper();
        getGoogleSignInHelper();
        getFacebookHelper();
        getTencentHelper();
        getAliPayHelper();
        getGooglePlayHelper();
        getMyCardHelper();
        getOneStoreHelper();
        getGashHelper();
    }

    /**
     * Results of the sign-in screens. The sign-in channels here answer without a screen of
     * their own, so no result is awaited; it is logged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request and result codes are logged and data is ignored, so no helper sees this result.
        LogUtil.debug("AGSManager -> onActivityResult():requestCode = " + requestCode + ", resultCode = " + resultCode);
    }

    /**
     * Class-level lock: all nine getters share it, so one first-time construction briefly blocks
     * calls to the others.
     */
    public static synchronized WeChatHelper getWeChatHelper() {
        if (weChatHelper == null) {
            weChatHelper = new WeChatHelper();
        }
        return weChatHelper;
    }

    public static synchronized GoogleSignInHelper getGoogleSignInHelper() {
        if (googleSignInHelper == null) {
            googleSignInHelper = new GoogleSignInHelper();
        }
        return googleSignInHelper;
    }

    public static synchronized FacebookHelper getFacebookHelper() {
        if (facebookHelper == null) {
            facebookHelper = new FacebookHelper();
        }
        return facebookHelper;
    }

    public static synchronized TencentHelper getTencentHelper() {
        if (tencentHelper == null) {
            tencentHelper = new TencentHelper();
        }
        return tencentHelper;
    }

    public static synchronized AliPayHelper getAliPayHelper() {
        if (aliPayHelper == null) {
            aliPayHelper = new AliPayHelper();
        }
        return aliPayHelper;
    }

    public static synchronized GooglePlayHelper getGooglePlayHelper() {
        if (googlePlayHelper == null) {
            googlePlayHelper = new GooglePlayHelper();
        }
        return googlePlayHelper;
    }

    public static synchronized MyCardHelper getMyCardHelper() {
        if (myCardHelper == null) {
            myCardHelper = new MyCardHelper();
        }
        return myCardHelper;
    }

    public static synchronized OneStoreHelper getOneStoreHelper() {
        if (oneStoreHelper == null) {
            oneStoreHelper = new OneStoreHelper();
        }
        return oneStoreHelper;
    }

    public static synchronized GashHelper getGashHelper() {
        if (gashHelper == null) {
            gashHelper = new GashHelper();
        }
        return gashHelper;
    }
}
