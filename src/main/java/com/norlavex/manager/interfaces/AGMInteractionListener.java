/*
 * Declares the callbacks the host receives. There are two lifecycle notices, exit and
 * callbackInitOK, and then one method per command. Each command method takes either a parsed
 * AGMCommander object or the command's raw string array.
 */
package com.norlavex.manager.interfaces;

import android.os.Bundle;

import com.norlavex.manager.bean.AGMCommander;

/**
 * Implemented by the activity that hosts the game. AGMNativeHandler calls it for the engine's SDK
 * commands (ids 1001 to 1036, 3969), on the UI thread; AGMHelper calls exit and callbackInitOK.
 */
public interface AGMInteractionListener {

    public void exit();

    public void callbackInitOK();

    public void sdkInit(Bundle savedInstanceState);

    public void sdkLogin(AGMCommander.LoginCmd loginCmd);

    public void sdkLogout(AGMCommander.LogoutCmd logoutCmd);

    public void sdkUserCenter(AGMCommander.UserCenterCmd userCenterCmd);

    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd switchAccountCmd);

    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd setFloatViewCmd);

    public void sdkPayment(AGMCommander.PurchaseCmd purchaseCmd);

    public void sdkCustomerService(AGMCommander.CustomerServiceCmd customerServiceCmd);

    /**
     * Seven methods share UserInfoSubmitCmd, so the method that is called, not the object, tells
     * which kind of role report arrived.
     */
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd userInfoSubmitCmd);

    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd beginnerMissionStatusCmd);

    /**
     * These take the unparsed string array, so the implementer reads the fields by position.
     */
    public void sdkStartApp(String[] commandArray);

    public void sdkAuthSuccess(String[] commandArray);

    public void sdkAuthFailed(String[] commandArray);

    public void sdkExitApp(String[] commandArray);

    public void sdkBackLogin(String[] commandArray);

    public void sdkShare(AGMCommander.SDKShareCmd sdkShareCmd);

    /**
     * The per-platform share methods all take ShareCmd, while sdkShare takes its own SDKShareCmd.
     */
    public void sdkWeChatShare(AGMCommander.ShareCmd shareCmd);

    public void sdkWeiBoShare(AGMCommander.ShareCmd shareCmd);

    public void sdkQQShare(AGMCommander.ShareCmd shareCmd);

    public void sdkFacebookShare(AGMCommander.ShareCmd shareCmd);

    public void sdkLINEShare(AGMCommander.ShareCmd shareCmd);

    public void sdkNaverCafeShare(AGMCommander.ShareCmd shareCmd);

    /**
     * Like the app and auth callbacks, this receives the raw string array, not a parsed command.
     */
    public void netConnChange(String[] commandArray);
}
