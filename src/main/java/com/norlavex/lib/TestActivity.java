/*
 * Hosts the AGM helper inside a plain Activity. onCreate fetches a native handler from
 * EGLSLibManager and registers this activity with the AGMHelper singleton. When the helper reports
 * it is created, sdkInit sends it a fixed command string. The activity then forwards its resume,
 * pause, stop, destroy and new-intent callbacks, activity and permission results and key events to
 * that same singleton, so the helper must be set up in onCreate before any of them arrive. Typed
 * text comes back through onTypeContentChanged, and the exit callback closes the activity.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMNativeHandler;
import com.norlavex.manager.interfaces.AGMInteractionListener;

import th.in.siamgame.ggplay.yxzh.EGLSLibManager;

public class TestActivity extends Activity implements AGMInteractionListener, View.OnClickListener {

    private boolean isPressShift = false;
    private TextView tv;
    private AGMNativeHandler agmNativeHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler is fetched before the helper's onCreate because it is passed straight into
        // that call.
        agmNativeHandler = EGLSLibManager.getAGMNativeHandler();
        AGMHelper.getInstance().onCreate(this, agmNativeHandler, new AGMHelper.OnAGMHelperListener() {
            @Override
            public void onCreated() {
                sdkInit(savedInstanceState);
            }

            @Override
            public void onTypeContentChanged(String value) {
                // tv may be null here, so the text update is skipped rather than failing when no
                // view is assigned.
                if (tv != null) {
                    tv.setText(value);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        AGMHelper.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        AGMHelper.getInstance().onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent first makes getIntent() return it from here on, including for
        // anything the helper does in its onNewIntent.
        setIntent(intent);
        AGMHelper.getInstance().onNewIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        AGMHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AGMHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void sdkLogin(AGMCommander.LoginCmd loginCmd) {

    }

    @Override
    public void sdkLogout(AGMCommander.LogoutCmd logoutCmd) {

    }

    @Override
    public void sdkUserCenter(AGMCommander.UserCenterCmd userCenterCmd) {

    }

    @Override
    public void sdkChangeAccount(AGMCommander.SwitchAccountCmd switchAccountCmd) {

    }

    @Override
    public void sdkSetToolBox(AGMCommander.SetFloatViewCmd setFloatViewCmd) {

    }

    @Override
    public void sdkPayment(AGMCommander.PurchaseCmd purchaseCmd) {

    }

    @Override
    public void sdkCustomerService(AGMCommander.CustomerServiceCmd customerServiceCmd) {

    }

    @Override
    public void sdkShare(AGMCommander.SDKShareCmd shareCmd) {

    }

    @Override
    public void sdkWeChatShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkWeiBoShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkQQShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkFacebookShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkLINEShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkNaverCafeShare(AGMCommander.ShareCmd shareCmd) {

    }

    @Override
    public void sdkEnterGameData(AGMCommander.UserInfoSubmitCmd enterGameInfo) {

    }

    @Override
    public void sdkCreateRoleData(AGMCommander.UserInfoSubmitCmd createRoleInfo) {

    }

    @Override
    public void sdkLogoutData(AGMCommander.UserInfoSubmitCmd logoutInfo) {

    }

    @Override
    public void sdkExitGameData(AGMCommander.UserInfoSubmitCmd exitGameInfo) {

    }

    @Override
    public void sdkRoleLevelUpData(AGMCommander.UserInfoSubmitCmd roleLevelInfo) {

    }

    @Override
    public void sdkPlayerSelectServerData(AGMCommander.UserInfoSubmitCmd selectServerInfo) {

    }

    @Override
    public void sdkVipLevelUpData(AGMCommander.UserInfoSubmitCmd vipLevelInfo) {

    }

    @Override
    public void sdkBeginnerMissionStatus(AGMCommander.BeginnerMissionStatusCmd val) {

    }

    @Override
    public void sdkStartApp(String[] val) {

    }

    @Override
    public void sdkAuthSuccess(String[] val) {

    }

    @Override
    public void sdkAuthFailed(String[] val) {

    }

    @Override
    public void sdkExitApp(String[] val) {

    }

    @Override
    public void sdkBackLogin(String[] val) {

    }

    @Override
    public void sdkInit(Bundle savedInstanceState) {
        // The command string is passed to the helper unchanged; this is the only place in this
        // activity that starts the helper's initialisation.
        AGMHelper.getInstance().onCommand("300@@0@12");
    }

    @Override
    public void callbackInitOK() {

    }

    @Override
    public void netConnChange(String[] val) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super.onKeyDown is not called, so the Activity's default key handling is skipped and the
        // helper's return value alone tells the system whether the key was consumed.
        return AGMHelper.getInstance().onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // As with onKeyDown, the helper decides and the default onKeyUp is bypassed.
        return AGMHelper.getInstance().onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Default dispatch is kept; it is what routes key events to onKeyDown and onKeyUp above.
        // Keys it leaves unhandled go to the helper, which collects typed text.
        return super.dispatchKeyEvent(event) || AGMHelper.getInstance().dispatchKeyEvent(event);
    }

    @Override
    public void exit() {
        // Finishing the activity leads to onStop and onDestroy, each of which also notifies the
        // helper.
        finish();
    }

    private void showKeyboard() {
        // SHOW_FORCED keeps the soft keyboard up until it is hidden explicitly; the request
        // targets the window's decor view rather than a specific input view.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getWindow().getDecorView(), InputMethodManager.SHOW_FORCED);
    }

    private void hideKeyboard() {
        // Hiding uses the decor view's window token with flags 0, which closes the keyboard
        // however it was opened, including the forced show above.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }


}
