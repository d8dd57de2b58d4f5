/*
 * Static entry points the game calls for init, sign-in, account switching, the user center,
 * payment and lifecycle. Each call stores listeners or flags in SdkHelper or PlatformConfig, then
 * starts an AGP screen from EglsBase.gameActivity, so that field must be set before any screen
 * opens. Role data from setRoleInfo is kept here and copied into every later pay intent. The
 * floating button and the product-mode flag are also static state shared across calls.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.payment.AGPPayActivity;
import com.norlavex.platform.usercenter.AGPAuthenticationActivity;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.PermissionUtil;

/**
 * The account and pay SDK as the game calls it. It hands each call to SdkHelper and opens the AGP
 * screens on the game activity.
 */
public class AGPManager {
    /**
     * Results come back to the game activity under this code. onActivityResult here passes every
     * code on to AGSManager without checking it.
     */
    public static final int REQUEST_USER_CENTER = 7001;

    private static Bundle roleInfo = null;
    /**
     * Defaults to true and is read only when a payment starts, so a change applies from the next
     * eglsPay on.
     */
    private static boolean isProductMode = true;
    private static Button floateMenu = null;

    public static void initSDK(Activity activity, String versionName, AGPInitProcessListener initListener) {
        AGPLogger.log("AGPManager -> initSDK():versionName = " + versionName);
        // versionName is only logged. The app id comes from EglsBase, and the boolean argument
        // passed here is always false.
        SdkHelper.getInstance().init(activity, EglsBase.eglsAppId, false, initListener);
    }

    public static void setEnableGoogleSignIn(boolean enable) {
        PlatformConfig.isGoogleEnabled = enable;
    }

    public static void setEnableFacebookSignIn(boolean enable) {
        PlatformConfig.isFacebookEnabled = enable;
    }

    /**
     * Opens the sign-in screen; with autoLogin a saved account logs in without it being shown.
     */
    public static void eglsLogin(boolean autoLogin, AGPLoginProcessListener loginListener) {
        SdkHelper.getInstance().setLoginListener(loginListener);
        // Set on PlatformConfig before the screen starts, so the sign-in screen can already read
        // it.
        PlatformConfig.autoLogin = autoLogin;
        startSignIn(false);
    }

    public static void eglsSwitch() {
        // Unlike eglsLogin, this keeps the login listener and autoLogin flag from the previous
        // call.
        startSignIn(true);
    }

    private static void startSignIn(boolean isSwitchAccount) {
        // When SdkHelper is not ready the call is only logged; no screen opens and no listener is
        // called.
        if (!SdkHelper.getInstance().isSdkReady()) {
            AGPLogger.error("AGPManager -> startSignIn():sdk not ready");
            return;
        }
        Intent intent = new Intent(EglsBase.gameActivity, AGPSignInActivity.class);
        intent.putExtra("isSwitchAccount", isSwitchAccount);
        EglsBase.gameActivity.startActivity(intent);
    }

    /**
     * A guest account opens the bind screen, any other account the real-name check.
     */
    public static void eglsUserCenter() {
        AccountInfo accountInfo = SdkHelper.getInstance().getCurrentAccount();
        // Both a current account and the native login flag are required before either screen
        // opens.
        if (accountInfo == null || !AGPNativeHelper.isLogin()) {
            AGPLogger.error("AGPManager -> eglsUserCenter():not logged in");
            return;
        }
        Intent intent = new Intent(EglsBase.gameActivity,
                accountInfo.isGuest() ? AGPGuestBindActivity.class : AGPAuthenticationActivity.class);
        EglsBase.gameActivity.startActivityForResult(intent, REQUEST_USER_CENTER);
    }

    /**
     * A small button over the game that opens the user center.
     */
    public static void showFloateMenu() {
        // Rebuilt when never made or when no longer attached; otherwise the same button is shown
        // again.
        if (floateMenu == null || floateMenu.getParent() == null) {
            floateMenu = new Button(EglsBase.gameActivity);
            floateMenu.setText(R.string.egls_agp_floate_menu);
            floateMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    eglsUserCenter();
                }
            });
            // Placed over the game content at the start edge, centered vertically.
            EglsBase.gameActivity.addContentView(floateMenu, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.START | Gravity.CENTER_VERTICAL));
        }
        floateMenu.setVisibility(View.VISIBLE);
    }

    public static void hideFloateMenu() {
        if (floateMenu != null) {
            floateMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Keys serverId, roleId (String), roleLevel, vipLevel (int); the next payment carries them.
     */
    public static void setRoleInfo(Bundle gameRoleInfo) {
        roleInfo = gameRoleInfo;
        // The Bundle is kept by reference, so values the caller changes in it later appear in the
        // next payment.
        SdkHelper.getInstance().applyGameRoleInfo(gameRoleInfo);
    }

    public static void setProductMode(boolean productMode) {
        isProductMode = productMode;
    }

    public static void eglsPay(String amount, String productId, String productName, String orderId,
                               AGPClientPayProcessListener payListener) {
        SdkHelper.getInstance().setPayListener(payListener);
        Bundle data = new Bundle();
        data.putString("amount", amount);
        data.putString("productId", productId);
        data.putString("productName", productName);
        data.putString("cpOrderInfo", orderId);
        data.putString("payUnit", SdkHelper.getInstance().getCurrencyCode());
        // Sandbox is always off here, and otherParam and flag are always empty.
        data.putBoolean("isSandboxMode", false);
        data.putBoolean("isProductMode", isProductMode);
        data.putString("otherParam", "");
        data.putString("flag", "");
        // Without role info, the pay extras carry no server, role or level keys.
        if (roleInfo != null) {
            data.putString("serverId", roleInfo.getString("serverId"));
            data.putString("roleId", roleInfo.getString("roleId"));
            // Missing levels default to 0 for roleLevel and to -1 for vipLevel.
            data.putInt("roleLevel", roleInfo.getInt("roleLevel", 0));
            data.putInt("vipLevel", roleInfo.getInt("vipLevel", -1));
        }
        Intent intent = new Intent(EglsBase.gameActivity, AGPPayActivity.class);
        intent.putExtras(data);
        EglsBase.gameActivity.startActivity(intent);
    }

    /**
     * The player is in the game: the welcome banner gives way.
     */
    public static void onEnterGame() {
        AGPLogger.log("AGPManager -> onEnterGame()");
        BannerHelper.getInstance().hideBanner();
    }

    public static void onResume() {
        AGPLogger.log("AGPManager -> onResume()");
    }

    public static void onPause() {
        // Pausing hides the banner just as entering the game does; onResume does not show it
        // again.
        BannerHelper.getInstance().hideBanner();
    }

    public static void onDestroy() {
        hideFloateMenu();
        // Cleared so the next showFloateMenu builds a new button instead of reusing this one.
        floateMenu = null;
        // SdkHelper is released after the menu is hidden, so it is the last step of teardown.
        SdkHelper.getInstance().release();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        AGSManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Permission results of the SDK's own requests go to PermissionUtil; AGM handles its own.
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (!PermissionUtil.isAGMRequest()) {
            PermissionUtil.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
        }
    }
}
