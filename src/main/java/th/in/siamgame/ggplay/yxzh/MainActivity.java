/*
 * Activity that connects the game's command layer to the platform SDK. onCreate first reads
 * feature flags from the app's manifest metadata and registers a native handler with the helper.
 * The helper's onCreated callback then starts sdkInit. Lifecycle, activity-result, permission and
 * key events are forwarded to the platform manager, the helper or both. The listener methods turn
 * game commands into platform calls, such as login, payment, user centre and the floating menu,
 * and login success is reported back by running a script. The static instance reference and the
 * auto-login flag are shared between onCreate, the login callbacks and onDestroy.
 */
package th.in.siamgame.ggplay.yxzh;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;

import test.ad.Banner;

public class MainActivity extends AppCompatActivity implements AGMInteractionListener {

    /**
     * Points at the live activity: set in onCreate and cleared in onDestroy. The login success
     * callback reads metadata through it.
     */
    public static MainActivity me;

    /**
     * Passed to every eglsLogin call. It is re-read from metadata after each successful login and
     * forced to false on token failure or on a read error.
     */
    private boolean isOpenAutoLogin = false;
    private boolean isLocalMode = false;
    /**
     * Sign-in flags are applied to the platform only once initialisation reports code 0, so
     * changing them after that has no effect until the next init.
     */
    private boolean isEnableGoogleSignIn = false;
    private boolean isEnableFacebookSignIn = false;

    private AGMNativeHandler mAGMNativeHandler;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        Banner.show(this);
        super.onCreate(savedInstanceState);
        // Flags must be loaded before the helper is created, because its onCreated callback runs
        // sdkInit, which reads the sign-in flags.
        initData();
        // Assigned before the helper starts so the login callbacks can reach this instance through
        // the static field.
        MainActivity.me = this;
        mAGMNativeHandler = EGLSLibManager.getAGMNativeHandler();
        // sdkInit is not called directly here; it runs only when the helper reports onCreated,
        // with the original saved state captured by the closure.
        AGMHelper.getInstance().onCreate(this, mAGMNativeHandler, new AGMHelper.OnAGMHelperListener() {
            @Override
            public void onCreated() {
                MainActivity.this.sdkInit(savedInstanceState);
            }
            @Override
            public void onTypeContentChanged(String typeContent) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Pause and resume go to both the platform manager and the helper, while onStop is
        // forwarded only to the helper.
        AGPManager.onResume();
        AGMHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AGPManager.onPause();
        AGMHelper.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AGMHelper.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AGPManager.onDestroy();
        AGMHelper.getInstance().onDestroy();
        // Clears the static reference only if it still points to this instance, so destroying an
        // older activity does not wipe out a newer one's reference.
        if (MainActivity.me == this) {
            MainActivity.me = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so later getIntent calls, including any made by the helper,
        // see the newest intent.
        setIntent(intent);
        AGMHelper.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGPManager.onActivityResult(requestCode, resultCode, data);
        AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGPManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        AGMHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key handling is fully delegated and the Activity's own onKeyDown is not called, so
        // default key behaviour happens only if the helper provides it.
        return AGMHelper.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return AGMHelper.getInstance().onKeyUp(keyCode, event);
    }

    @Override
    public void exit() {
        // Finishing the activity leads to onDestroy, which forwards the teardown to both SDK
        // layers.
        finish();
    }

    @Override
    public void callbackInitOK() {

    }

    @Override
    public void sdkInit(Bundle savedInstanceState) {

        // The app's version name goes to init. Only result code 0 applies the sign-in flags; any
        // other code is ignored without retry.
        AGPManager.initSDK(MainActivity.this, AppUtil.getVersionName(this), new AGPInitProcessListener() {
            @Override
            public void onInitProcess(int code, String message) {
                if (code == 0) {
                    AGPManager.setEnableGoogleSignIn(isEnableGoogleSignIn);
                    AGPManager.setEnableFacebookSignIn(isEnableFacebookSignIn);
                }
            }
        });
    }

    @Override
    public void sdkLogin(final AGMCommander.LoginCmd loginCmd) {

        // When starting the login, the name of the client's login callback script
        // needs to be set in advance
        if (loginCmd != null) {
            // The name is kept in a shared static field, so a null command reuses whatever script
            // name an earlier login stored.
            AGMBase.loginCallbackScript = loginCmd.getLoginCallbackScriptName();
        }
        AGPManager.eglsLogin(isOpenAutoLogin, new AGPLoginProcessListener() {

                    @Override
                    public void onLoginProcess(int code, String channelToken, String channelUserId, String platformType, String unionInfo) {
                        if (code == 0) {
                            // Builds the payload as token, app id and user id joined by "|" and
                            // followed by three empty fields. For example, "abc", "42" and "u7"
                            // give "abc|42|u7|||".
                            AGMHelper.getInstance().runScripts(AGMBase.loginCallbackScript, channelToken + "|" + EglsBase.eglsAppId + "|" + channelUserId + "|||");
                            try {
                                // Unlike initData, this reads the key with no default value. Any
                                // exception, such as a missing key, ends in the catch and turns
                                // auto-login off.
                                isOpenAutoLogin = AppUtil.getAppMeta(MainActivity.me).getBoolean("isOpenAutoLogin");
                                AGMTester.printDebug("isOpenAutoLogin = " + isOpenAutoLogin);
                            } catch (Exception e) {
                                e.printStackTrace();
                                isOpenAutoLogin = false;
                            }
                        }
                    }

                    @Override
                    public void onLoginCancel() {

                    }

                    @Override
                    public void onTokenFailure() {
                        // Tells the game script that the channel logged out with "0|0", and
                        // disables auto-login so the next eglsLogin call starts without it.
                        AGMHelper.getInstance().runScripts("Channel_logout_callback", "0|0");
                        isOpenAutoLogin = false;
                    }
                }
        );
    }

    @Override
    public void sdkLogout(AGMCommander.LogoutCmd logoutCmd) {
        // do nothing

    }

    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd userCenterCmd) {
        AGPManager.eglsUserCenter();
    }

    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd switchAccountCmd) {
        AGPManager.eglsSwitch();
    }

    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd setFloatViewCmd) {
        // Shows or hides the platform's floating menu according to the command's flag.
        if (setFloatViewCmd.isShow())
            AGPManager.showFloateMenu();
        else
            AGPManager.hideFloateMenu();
    }

    @Override
    public void sdkPayment(final AGMCommander.PurchaseCmd purchaseCmd) {

        // The cost becomes text through string concatenation, so its form is whatever the cost's
        // own type prints.
        String amount = purchaseCmd.getPurchaseCost() + "";
        final String productId = purchaseCmd.getProductId();
        final String productName = purchaseCmd.getProductName();
        final String orderId = purchaseCmd.getOrderInfo();

        String serverId = purchaseCmd.getServerId();
        String roleId = purchaseCmd.getRoleId();
        int roleLevel = purchaseCmd.getRoleLevel();
        int vipLevel = purchaseCmd.getVipLevel();

        // Role details are pushed to the platform before payment starts, so the order is tied to
        // the current server and role.
        Bundle roleInfo = new Bundle();
        roleInfo.putString("serverId",serverId);
        roleInfo.putString("roleId",roleId);
        roleInfo.putInt("roleLevel",roleLevel);
        roleInfo.putInt("vipLevel",vipLevel);

        AGPManager.setRoleInfo(roleInfo);

        // Product ids containing "anyrmb" turn product mode off
        if(productId.contains("anyrmb")){
            AGPManager.setProductMode(false);
        }else{
            // The mode is set on every payment, so one purchase's mode never carries over to the
            // next. For example, "gold_anyrmb_1" turns it off and "gold_60" turns it on.
            AGPManager.setProductMode(true);
        }
        // All three listeners are empty, so the result of a payment is not reported back to the
        // game from this class.
        AGPManager.eglsPay(amount, productId, productName, orderId, new AGPClientPayProcessListener() {
            @Override
            public void onClientPayFinish(String message) {

            }

            @Override
            public void onClientPayError() {

            }

            @Override
            public void onClientPayCancel() {

            }
        });
    }


    @Override
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd customerServiceCmd) {
    }

    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // Of the user-info submit commands, only entering the game is forwarded to the platform;
        // the others below are no-ops.
        AGPManager.onEnterGame();
    }

    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd) {
        // do nothing
    }

    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd) {
        // do nothing
    }

    @Override
    public void sdkStartApp(String[] strings) {
        // do nothing
    }

    @Override
    public void sdkAuthSuccess(String[] strings) {
        // do nothing
    }

    @Override
    public void sdkAuthFailed(String[] strings) {
        // do nothing
    }

    @Override
    public void sdkExitApp(String[] strings) {
        // do nothing
    }

    @Override
    public void sdkBackLogin(String[] strings) {
        // do nothing
    }

    @Override
    public void sdkShare(AGMCommander.SDKShareCmd sdkShareCmd) {
        // do nothing
    }

    @Override
    public void sdkWeChatShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void sdkWeiBoShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void sdkQQShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void sdkFacebookShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void sdkLINEShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void sdkNaverCafeShare(AGMCommander.ShareCmd shareCmd) {
        // do nothing
    }

    @Override
    public void netConnChange(String[] strings) {
        // do nothing
    }

    /**
     * Each flag is read in its own try block, so a failure on one key does not stop the rest.
     * Missing keys and errors both leave the flag false.
     */
    private void initData() {
        try {
            isOpenAutoLogin = AppUtil.getAppMeta(this).getBoolean("isOpenAutoLogin", false);
            AGMTester.printDebug("isOpenAutoLogin = " + isOpenAutoLogin);
        } catch (Exception e) {
            e.printStackTrace();
            isOpenAutoLogin = false;
        }

        try {
            isEnableGoogleSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableGoogleSignIn", false);
            AGMTester.printDebug("isEnableGoogleSignIn = " + isEnableGoogleSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableGoogleSignIn = false;
        }

        try {
            isEnableFacebookSignIn = AppUtil.getAppMeta(this).getBoolean("isEnableFacebookSignIn", false);
            AGMTester.printDebug("isEnableFacebookSignIn = " + isEnableFacebookSignIn);
        } catch (Exception e) {
            e.printStackTrace();
            isEnableFacebookSignIn = false;
        }

        try {
            isLocalMode = AppUtil.getAppMeta(this).getBoolean("isLocalMode", false);
            AGMTester.printDebug("isLocalMode = " + isLocalMode);
        } catch (Exception e) {
            e.printStackTrace();
            isLocalMode = false;
        }
    }
}
