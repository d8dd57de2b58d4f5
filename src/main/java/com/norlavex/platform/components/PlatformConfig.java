/*
 * Holds the account SDK settings in static fields that the rest of the SDK reads. loadConfig must
 * run first: it replaces the Properties with the bundled asset, or leaves them empty when the
 * asset cannot be read. It also restores both acceptance flags from SharedPreferences and then
 * calls back on the same thread. applyConfig then copies the properties into the flags and passes
 * the banner and portal choices to SdkHelper. acceptTerms sets both acceptance flags and writes
 * them, so the next loadConfig restores them.
 */
package com.norlavex.platform.components;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlavex.support.components.EglsBase;

import java.io.InputStream;
import java.util.Properties;

/**
 * Settings of the account SDK. They are read from the asset egls_agp_config.prop that ships with
 * the app (key=value lines, see README); the terms and privacy acceptance is kept in the
 * SharedPreferences once given. SdkHelper fills the agreement and policy fields from the SDK
 * profile.
 */
public class PlatformConfig {
    private static final String CONFIG_ASSET = "egls_agp_config.prop";
    private static final String PREFERENCES = "egls_agp_config";

    public static String agreementUri = "";
    public static int agreementType = 0;  //0:默认协议 1:扩展协议
    public static String agreementContent = "";
    public static String policyUri = "";
    public static String policyContent = "";
    public static int clientVersionStatus = 0;

    public static boolean darkProgressTheme = false;
    public static boolean isGoogleEnabled = false;
    public static boolean isFacebookEnabled = false;
    public static boolean isWeChatEnabled = false;
    public static boolean isQQEnabled = false;
    public static boolean isGuestEnabled = true;
    public static boolean isTermsAccepted = false;
    public static boolean isPrivacyAccepted = false;

    static boolean autoLogin = false;  //由AGPManager.eglsLogin设定
    private static boolean silentLogin = false;
    private static boolean directLogin = false;
    private static boolean agreementEnabled = true;
    private static boolean policyEnabled = false;
    private static boolean bannerEnabled = true;
    private static boolean portalEnabled = false;
    private static boolean loginPending = false;
    /**
     * Empty until loadConfig, so an applyConfig before it gives every default passed to get.
     */
    private static Properties config = new Properties();

    public interface ConfigLoadCallback {
        void onLoaded();
    }

    /**
     * Reads the settings file and the kept acceptance, then calls back on this thread.
     */
    public static void loadConfig(String appId, ConfigLoadCallback callback) {
        Context context = EglsBase.gameActivity;
        // A fresh Properties, so keys from an earlier load do not linger when the asset cannot be
        // read this time.
        config = new Properties();
        try {
            InputStream inputStream = context.getAssets().open(CONFIG_ASSET);
            config.load(inputStream);
            inputStream.close();
        } catch (Exception e) {
            AGPLogger.error("PlatformConfig -> loadConfig():" + CONFIG_ASSET + " not read, defaults used");
        }
        AGPLogger.log("PlatformConfig -> loadConfig():appId = " + appId);
        // Acceptance lives apart from the asset so it lasts between runs; the default false means
        // it has not been given yet.
        SharedPreferences preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        isTermsAccepted = preferences.getBoolean("isTermsAccepted", false);
        isPrivacyAccepted = preferences.getBoolean("isPrivacyAccepted", false);
        if (callback != null) {
            callback.onLoaded();
        }
    }

    /**
     * A missing key gives def; otherwise the trimmed value counts as true only if it equals "true"
     * ignoring case, so "TRUE " is true but "yes" or "1" is false even when def is true.
     */
    private static boolean get(String key, boolean def) {
        return Boolean.parseBoolean(config.getProperty(key, "" + def).trim());
    }

    /**
     * Takes the loaded settings into use.
     */
    public static void applyConfig() {
        isGuestEnabled = get("guest", true);
        isGoogleEnabled = get("google", false);
        isFacebookEnabled = get("facebook", false);
        isWeChatEnabled = get("wechat", false);
        isQQEnabled = get("qq", false);
        silentLogin = get("silentLogin", false);
        directLogin = get("directLogin", false);
        agreementEnabled = get("agreement", true);
        policyEnabled = get("policy", false);
        darkProgressTheme = get("darkProgress", false);
        bannerEnabled = get("banner", true);
        portalEnabled = get("portal", false);
        // The banner flag is passed on every call, while the webview request is only ever set to
        // true here and is not cleared when portal is off.
        SdkHelper.getInstance().setShowBanner(bannerEnabled);
        if (portalEnabled) {
            SdkHelper.getInstance().setWebViewRequested(true);
        }
    }

    /**
     * Keeps the acceptance of the terms and of the privacy policy shown with them.
     */
    public static void acceptTerms(Context context) {
        isTermsAccepted = true;
        isPrivacyAccepted = true;
        // apply() writes to disk in the background, but the static flags change at once, so the
        // running session sees the acceptance before the disk does.
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putBoolean("isTermsAccepted", true)
                .putBoolean("isPrivacyAccepted", true).apply();
    }

    public static boolean isAgreementEnabled() {
        return agreementEnabled;
    }

    public static boolean isPolicyEnabled() {
        return policyEnabled;
    }

    public static boolean isAutoLogin() {
        return autoLogin;
    }

    public static boolean isSilentLogin() {
        return silentLogin;
    }

    public static boolean isDirectLogin() {
        return directLogin;
    }

    /**
     * agreementType holds the code from the profile; any value other than 0 or 1 makes both this
     * and isExtendedAgreement false.
     */
    public static boolean isDefaultAgreement() {
        return agreementType == 0;
    }

    public static boolean isExtendedAgreement() {
        return agreementType == 1;
    }

    public static void setLoginPending(boolean pending) {
        loginPending = pending;
    }
}
