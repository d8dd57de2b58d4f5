/*
 * Central singleton that runs the platform SDK inside a game. init loads the stored account and
 * starts a permission chain. When storage permission is granted, continueInit loads the config,
 * registers PlatformReceiver and asks the native layer for the server profile. The native layer
 * answers by broadcast: PlatformReceiver reads the result codes back from the native helper and
 * passes them to dispatchPlatformResult. That method updates the shared account fields, notifies
 * the game's listeners and forwards the result to whichever SDK activity is current. startLogin
 * begins each login or bind; a successful login step is followed by an account query whose reply
 * finishes it. Lifecycle callbacks keep currentActivity and a stack of SDK screens up to date.
 */
package com.norlavex.platform.components;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.norlavex.agp.R;
import com.norlavex.platform.account.AGPCheckRulesActivity;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.appsflyer.AppsFlyerHelper;
import com.norlavex.platform.db.AccountDatabase;
import com.norlavex.platform.igaw.IgawHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPGuestBindProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.platform.interfaces.AGPRegisterProcessListenter;
import com.norlavex.platform.interfaces.AGPShareProcessListenter;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.natives.AGPNativeHelper;
import com.norlavex.platform.payment.AGPPayActivity;
import com.norlavex.platform.utils.AGPDebugUtil;
import com.norlavex.socialization.components.AGSManager;
import com.norlavex.socialization.facebook.FacebookHelper;
import com.norlavex.socialization.google.signin.GoogleSignInHelper;
import com.norlavex.socialization.tencent.TencentHelper;
import com.norlavex.socialization.wechat.WeChatHelper;
import com.norlavex.support.base.Action;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.interfaces.OnSimpleActionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.PermissionUtil;
import com.norlavex.support.utils.ResUtil;
import com.norlavex.support.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONObject;

/**
 * Holds all SDK state as instance fields of a single object reached through getInstance. Callers
 * must use that accessor, because the constructor is private. Every method reads and writes these
 * shared fields directly, and none of them synchronize, so the calls are expected to come from the
 * main thread.
 */
public class SdkHelper {
    /**
     * Created on the first getInstance call and never cleared afterwards, even by release.
     */
    private static SdkHelper instance = null;
    /**
     * Null until showWebView runs. loadPortal dereferences it, so the portal can only be loaded
     * after showWebView has created the view.
     */
    private WebView webView;
    /**
     * Replaced by the create, start, resume and activity-result callbacks. The dispatch code sends
     * results to this screen and checks its type to decide whether a result belongs to the sign-in
     * flow.
     */
    private AGPBaseActivity currentActivity;
    /**
     * Fetched again from the game activity each time a connectivity broadcast arrives, rather than
     * once at startup.
     */
    private ConnectivityManager connectivityManager;
    /**
     * Registered in continueInit and unregistered in release. release sets it back to null so that
     * a second release call does not unregister it twice.
     */
    private PlatformReceiver receiver = null;
    /**
     * The account being logged in or bound. startLogin replaces it, the channel callbacks and
     * dispatch branches fill it in, and getBoundAccount returns it.
     */
    private AccountInfo currentAccount = null;  //正在使用的账号
    /**
     * The stored or last confirmed account. It is loaded from the database in init, replaced
     * through setCurrentAccount, and returned by getCurrentAccount. applyGameRoleInfo writes role
     * data into it.
     */
    private AccountInfo cachedAccount = null;  //缓存账号
    private AGPInitProcessListener initListener = null;  //初始化监听器
    private AGPLoginProcessListener loginListener = null;  //登录监听器
    private AGPRegisterProcessListenter registerListener = null;  //注册监听器
    private AGPGuestBindProcessListener guestBindListener = null;  //游客绑定监听器
    private AGPClientPayProcessListener payListener = null; //支付监听器
    private AGPShareProcessListenter shareListener = null; //分享监听器
    private OnSimpleActionCallback primaryActionCallback = null;
    private OnSimpleActionCallback secondaryActionCallback = null;
    private OnSimpleActionCallback tertiaryActionCallback = null;
    private OnSimpleActionCallback quaternaryActionCallback = null;
    /**
     * Extra permissions requested one by one after storage permission is granted. Callers fill it
     * through the list returned by getPermissionList before the chain reaches it.
     */
    private List<String> permissionList = new ArrayList<>();
    /**
     * SDK screens in order, with the most recently started or resumed one on top. The start and
     * resume callbacks move an existing entry to the top instead of adding it twice.
     */
    private Stack<AGPBaseActivity> activityStack = new Stack<>();
    /**
     * Position in permissionList of the next permission to request. It only ever grows, so the
     * chain walks each entry once.
     */
    private int permissionIndex = 0;  //所需权限索引
    private String appId = "";  //游戏APP ID
    /**
     * Stays empty until a policy request succeeds. Several branches treat an empty host as
     * "profile not loaded yet" and send the profile request again.
     */
    private String passportHost = "";  //通行证主机地址
    /**
     * Set from the native helper when the policy request succeeds, and only if the web view was
     * requested at init.
     */
    private String portalUrl = ""; //平台自有游戏中心地址
    private boolean showBanner = false;  //是否显示广告位
    private final int processorCount = Runtime.getRuntime().availableProcessors();
    /**
     * Goes up in onActivityStart and down in onActivityStopped, so it counts the SDK screens that
     * are started but not yet stopped.
     */
    private int startedActivityCount = 0;  //已启动的Activity个数
    /**
     * Together with the two flags below, recomputed from scratch on every connectivity broadcast.
     * A network of any other type leaves all three false.
     */
    private boolean networkConnected = false;  //网络是否可用
    private boolean wifiConnected = false;  //Wi-Fi网络是否可用
    private boolean mobileConnected = false;  //移动网络是否可用
    private boolean krPublishment = false;  //韩区地区发行
    private boolean sdkReady = false;  //SDK是否准备就绪
    private boolean sdkInitialized = false;  //SDK是否初始化完毕
    /**
     * Set when the profile (policy) request fails and cleared when it succeeds. The connectivity
     * branch of the receiver reads it to decide whether to retry once the network returns.
     */
    private boolean policyRequestFailed = false;  //获取协议策略是否失败
    private boolean loginRetried = false;  //登录失败后是否已重试过一次(每次startLogin清零)
    /**
     * Read by continueInit to create the web view, and by the policy-success branch to load the
     * portal into it.
     */
    private boolean webViewRequested = false;  //是否请求手机游戏中心页面
    /**
     * Drives the permission chain. Storage permission comes first, then each entry of
     * permissionList in order. PermissionUtil's "necessary" flag marks the chain as running, and
     * closing a required prompt exits the game.
     */
    private OnPermissionCallback permissionCallback = new OnPermissionCallback() {
        @Override
        public void onActive(Activity activity, String permission) {
            // The storage grant is what starts SDK setup. continueInit runs only while the chain
            // is still marked necessary, so a later grant after the chain has ended does not run
            // setup again.
            if (permission != null && permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                if (PermissionUtil.isNecessary()) {
                    continueInit();
                }
            }
            // Requests the next listed permission after each grant. Example with permissionList
            // [A, B]: the storage grant requests A and moves the index to 1, the A grant requests
            // B and moves it to 2, and the B grant finds 2 equal to the size and ends the chain.
            if (PermissionUtil.isNecessary()) {
                if (permissionList != null && permissionIndex < permissionList.size()) {
                    PermissionUtil.request(activity, permissionList.get(permissionIndex++), false, true, this);
                } else {
                    PermissionUtil.setNecessary(false);
                }
            }
        }

        @Override
        public void onContinue(Activity activity, String permission) {
            // Asks again for the same permission that was just handled, with the same flags and
            // this callback, so the chain continues from where it stopped.
            PermissionUtil.request(activity, permission, false, true, this);
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean isDenied) {
            // While the chain is still required, a closed prompt opens the app's settings page and
            // then finishes the game activity. Once the chain has ended, closing a prompt does
            // nothing.
            if (PermissionUtil.isNecessary()) {
                AppUtil.openAppDetailSetting(activity);
                exitGame();
            }
        }
    };

    /**
     * Routes four broadcast actions: platform results, the two "content loaded" notices sent after
     * the policy request, and network changes. Only platform results carry data in the intent
     * itself; everything else is read from the native helper or from shared fields.
     */
    private class PlatformReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("com.norlavex.support.RECEIVER")) {
                    // The "state" extra becomes the request group. A missing extra gives 0, which
                    // dispatchPlatformResult handles as a failed request.
                    int state = intent.getIntExtra("state", 0);
                    AGPDebugUtil.printInfo("state = " + state);
                    // The request and response codes and the message come from the native helper,
                    // not from the intent. The helper must already hold the outcome of the request
                    // when the broadcast is sent.
                    int requestAction = AGPNativeHelper.getPassportRequestAction();
                    AGPDebugUtil.printInfo("requestAction = " + requestAction);
                    int responseAction = AGPNativeHelper.getPassportResponse();
                    AGPDebugUtil.printInfo("responseAction = " + responseAction);
                    String message = AGPNativeHelper.getPassportMessage();
                    dispatchPlatformResult(state, requestAction, responseAction, message);
                } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_AGREEMENT")) {
                    // Agreement text arrives asynchronously, so the rules screen is refreshed only
                    // if it is the current activity at that moment. Otherwise the notice is
                    // dropped.
                    if (currentActivity instanceof AGPCheckRulesActivity) {
                        ((AGPCheckRulesActivity) currentActivity).refreshAgreement();
                    }
                } else if (intent.getAction().equals("com.norlavex.support.RECEIVER_LOADED_POLICY")) {
                    if (currentActivity instanceof AGPCheckRulesActivity) {
                        if (currentActivity instanceof AGPCheckRulesActivity) {
                            ((AGPCheckRulesActivity) currentActivity).refreshOperationPolicy();
                        }
                    }
                } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    connectivityManager = (ConnectivityManager) EglsBase.gameActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    // All three flags are cleared first, so the branches below only need to set
                    // the ones that apply. A null active network means the device is offline.
                    networkConnected = false;
                    wifiConnected = false;
                    mobileConnected = false;
                    if (networkInfo == null) {
                        networkConnected = false;
                        wifiConnected = false;
                        mobileConnected = false;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        networkConnected = true;
                        wifiConnected = true;
                    } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        networkConnected = true;
                        mobileConnected = true;
                    }
                    //网络恢复且初始化信息配置未获取时重新请求一次
                    if (networkConnected &&  policyRequestFailed && FormatUtil.isEmpty(passportHost)) {
                        AGPNativeHelper.requestEglsSdkProfile(EglsBase.eglsPlatformServer + "");
                    }
                }
            }
        }
    }

    /**
     * True only when the current SDK screen is the guest-bind activity. A null currentActivity
     * gives false.
     */
    private boolean isGuestBindActivity() {
        return currentActivity instanceof AGPGuestBindActivity;
    }

    /**
     * True only when the current screen is the sign-in activity. The dispatch code uses it to
     * decide which branches update the account and notify the login listener.
     */
    private boolean isSignInActivity() {
        return currentActivity instanceof AGPSignInActivity;
    }

    /**
     * Creates the instance lazily. The method is synchronized, so two threads calling it at the
     * same time get the same object.
     */
    public static synchronized SdkHelper getInstance() {
        if (instance == null) {
            instance = new SdkHelper();
        }
        return instance;
    }

    private SdkHelper() {

    }

    /**
     * 登录请求的后续处理
     */
    private void handleLoginRequest(int requestAction, int responseAction) {
        // Gives a failed login at most one automatic retry, and only while the sign-in screen is
        // current and agreement or policy checking is on. If the host is still empty, it asks for
        // the profile again, and the policy-success branch later restarts the login. Otherwise it
        // restarts the login at once with the same account. Any second failure is reported to the
        // login listener.
        if (currentActivity != null && isSignInActivity()) {
            if ((PlatformConfig.isAgreementEnabled() || PlatformConfig.isPolicyEnabled()) && !loginRetried) {
                if (FormatUtil.isEmpty(passportHost)) {
                    AGPNativeHelper.requestEglsSdkProfile(EglsBase.eglsPlatformServer + "");  //重新请求一次初始化信息配置
                } else {
                    if (currentActivity != null && currentAccount != null) {
                        // All six login request kinds restart the same way, with no account change
                        // and no binding. Any other request code skips the restart but still uses
                        // up the retry below.
                        if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        } else if (requestAction == Action.Request.LOGIN.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
                            startLogin(currentActivity, false, false, currentAccount);
                        }
                    }
                }
                // startLogin clears this flag. If it were set before the restart, the restart
                // would clear it again and the next failure would retry forever. Trace: failure
                // one sets it to true after startLogin, and failure two takes the else branch.
                loginRetried = true;  //只重试一次, 置于startLogin之后
            } else {
                // Second failure, or checking turned off. The listener gets the failing code with
                // all account fields null, and the toast is shown only when a listener is set.
                currentActivity.hideProgress();
                if (loginListener != null) {
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_5));
                    loginListener.onLoginProcess(responseAction, null, null, null, null);
                }
            }
        }
    }

    private void completeGuestBind(int requestGroup, int requestAction, int responseAction, String message) {
        // Runs after a channel bind succeeds. It takes the login type, account, uid and token from
        // the first stored account row and puts them on currentAccount, which already holds the
        // channel data from the bind. The merged account is then saved in place of the old row.
        AccountDatabase accountDatabase = new AccountDatabase(currentActivity);
        Cursor cursor = accountDatabase.queryAccounts();
        // A null or empty cursor skips the merge. The bound account is still made current and
        // reported below.
        if (cursor != null && cursor.moveToFirst()) {
            String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
            currentAccount.setLoginType(loginType);
            String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
            currentAccount.setEglsAccount(eglsAccount, false);
            String userUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
            currentAccount.setEglsUid(userUid);
            String accessToken = cursor.getString(cursor.getColumnIndex("egls_token"));
            currentAccount.setEglsToken(accessToken);
            accountDatabase.open();
            // Removes the row under the stored account name, then any row whose account column
            // matches currentAccount's name. The insert then leaves a single row for the bound
            // account.
            accountDatabase.deleteAccount(eglsAccount);
            accountDatabase.deleteBy("egls_account", currentAccount.getEglsAccount());
            accountDatabase.insertAccount(currentAccount);
        }
        if (cursor != null) {
            cursor.close();
        }
        accountDatabase.close();
        // Makes the bound account the one returned by getCurrentAccount, and saves its account
        // name to preferences when its type is "1".
        SdkHelper.getInstance().setCurrentAccount(currentAccount);
        if (guestBindListener != null) {
            // The guest-bind listener gets the success code with the merged account's type and
            // nickname. Failure branches call it with nulls instead.
            guestBindListener.onGuestBindProcess(responseAction, currentAccount.getAccountType(), currentAccount.getNickName());
        }
        // The screen is told last, after the database, the cached account and the listener have
        // all been updated.
        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
    }

    private void dispatchPlatformResult(int requestGroup, int requestAction, int responseAction, String message) {
        // Central result handler. Groups other than 0 and 2 carry a real response and are matched
        // by request kind. Groups 0 and 2 are treated as transport failures and use FAIL as the
        // response code.
        AGPLogger.log("AGPHelper -> handleResultFromPlatform("
                + requestGroup
                + ","
                + requestAction
                + ","
                + responseAction
                + (FormatUtil.isEmpty(message) ? "" : ("," + message))
                + ")");
        // Example: a broadcast with state 1 and a QUERY_ACCOUNT request goes down the first
        // branch. State 0, including a missing extra, goes to the failure branch at the end.
        if (requestGroup != 2 && requestGroup != 0) {
            // A successful activity response needs no further action here. Other activity
            // responses are also dropped, because this branch has no else.
            if (requestAction == Action.Request.SDK_ACTIVITY.ordinal()) {
                if (responseAction == Action.Response.SUCCESS.ordinal()) {
                }
            } else if (requestAction == Action.Request.REAL_NAME_AUTHENTICATION.ordinal()) {
                // Results reach the screen only while one is current, and the current screen
                // receives them whether they succeed or fail.
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                        // After a successful real-name check, the account is queried again with
                        // the cached account's token. The answer returns here as QUERY_ACCOUNT, so
                        // getCurrentAccount must not be null at this point.
                        AGPNativeHelper.requestEglsAccountQuery(SdkHelper.getInstance().getCurrentAccount().getEglsToken());
                    } else {
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.QUERY_ACCOUNT.ordinal()) {
                // Every successful login step ends with an account query, so this branch completes
                // the login. It fills currentAccount from the native helper, saves it, refreshes
                // the cached account and notifies the listener.
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_8));
                        // Only the sign-in screen updates and saves the account. Other screens
                        // that issued the query just get the result forwarded below.
                        if (isSignInActivity()) {
                            String token = AGPNativeHelper.getLoginToken();
                            currentAccount.setEglsToken(token);
                            String uid = AGPNativeHelper.getLoginPassportAccountId();
                            currentAccount.setEglsUid(uid);
                            String account = AGPNativeHelper.getLoginPassportAccount();
                            currentAccount.setEglsAccount(account, true);
                            String mobile = AGPNativeHelper.getAccountMobile();
                            currentAccount.setMobile(mobile, true);
                            String email = AGPNativeHelper.getAccountMail();
                            currentAccount.setMail(email, true);
                            // The delete before the insert keeps one row per account name,
                            // replacing any older row for the same account.
                            AccountDatabase accountDatabase = new AccountDatabase(currentActivity);
                            accountDatabase.open();
                            accountDatabase.deleteAccount(currentAccount.getEglsAccount());
                            accountDatabase.insertAccount(currentAccount);
                            accountDatabase.close();
                            setCurrentAccount(currentAccount);
                            currentActivity.hideProgress();
                            //AppsFlyer数据统计服务
                            SdkHelper.getInstance().getAppsFlyerHelper().setCustomerUserId(currentAccount.getEglsUid());
                            Map<String, Object> pv = new HashMap<>();
                            pv.put("resultCode", responseAction);
                            pv.put("eglsUid", currentAccount.getEglsUid());
                            pv.put("eglsAccount", currentAccount.getEglsAccount());
                            pv.put("msg", message);
                            SdkHelper.getInstance().getAppsFlyerHelper().trackEventCustom(currentActivity, "login", pv);
                            //IGAWorks数据统计服务
                            getIgawHelper().eventIgawSocialLogin();
                            // The banner shows the nickname, or the decoded user account when the
                            // nickname is empty. Email addresses and phone numbers are masked, and
                            // the email test runs first, so a value that matches both is masked as
                            // an email.
                            String shownAccount = "";
                            if (FormatUtil.isEmpty(getCurrentAccount().getNickName())) {
                                shownAccount = AppUtil.deCode(getCurrentAccount().getUserAccount());
                            } else {
                                shownAccount = getCurrentAccount().getNickName();
                            }
                            if (FormatUtil.isEmail(shownAccount)) {
                                shownAccount = FormatUtil.hideEmail(shownAccount);
                            } else if (FormatUtil.isPhoneNumber(shownAccount)) {
                                shownAccount = FormatUtil.hidePhoneNumber(shownAccount);
                            }
                            String bannerMessage = EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_72) + shownAccount;
                            // With policy checking on, the stored flag defaults to "false" and is
                            // set to "true" after the first check. Trace: the first login under
                            // policy shows no banner, and every later login shows it. With policy
                            // checking off, the banner is always allowed.
                            boolean isEnableShowBanner = true;
                            if (PlatformConfig.isPolicyEnabled()) {
                                isEnableShowBanner = Boolean.parseBoolean(FileUtil.getSPString(EglsBase.gameActivity, "isEnableShowBanner", "false"));
                            }
                            if (isEnableShowBanner) {
                                // showBanner is the game's own switch, passed through for
                                // BannerHelper to apply.
                                BannerHelper.getInstance().showBanner(bannerMessage, showBanner);
                            }
                            if (PlatformConfig.isPolicyEnabled()) {
                                FileUtil.setSPString(EglsBase.gameActivity, "isEnableShowBanner", "true");
                            }
                            // The listener gets the success code together with the token, uid,
                            // account type and nickname of the account just saved.
                            if (loginListener != null) {
                                loginListener.onLoginProcess(responseAction, currentAccount.getEglsToken(), currentAccount.getEglsUid(), currentAccount.getAccountType(), currentAccount.getNickName());
                            }
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        // A failed query hides the progress, shows the server message and forwards
                        // the failure. Only the sign-in screen also reports it to the login
                        // listener.
                        currentActivity.hideProgress();
                        if (isSignInActivity()) {
                            if (loginListener != null) {
                                loginListener.onLoginProcess(responseAction, null, null, null, null);
                            }
                        }
                        LogUtil.toast(currentActivity, message);
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.BIND_THIRD_FACEBOOK.ordinal()) {
                // The four bind branches work the same way. On success, the pending-login flag is
                // cleared and completeGuestBind runs. On a login failure or any other code, the
                // server message is shown. On a repeated account, a fixed string for that channel
                // is shown. Every failure reports the code to the guest-bind listener with null
                // type and nickname.
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        completeGuestBind(requestGroup, requestAction, responseAction, message);
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_32));
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    }
                }
            } else if (requestAction == Action.Request.BIND_THIRD_GOOGLE.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        completeGuestBind(requestGroup, requestAction, responseAction, message);
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_31));
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    }
                }
            } else if (requestAction == Action.Request.BIND_THIRD_QQ.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        completeGuestBind(requestGroup, requestAction, responseAction, message);
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_66));
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    }
                }
            } else if (requestAction == Action.Request.BIND_THIRD_WE_CHAT.ordinal()) {
                if (currentActivity != null) {
                    // Binding this channel needs the user's profile first. The token and open id
                    // are read from the native account extension, and the merge runs in the
                    // profile callback.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_29));
                        String openId = "";
                        String accessToken = "";
                        try {
                            String extInfo = AGPNativeHelper.getAccountExt();
                            JSONObject jsonObject = new JSONObject(extInfo);
                            accessToken = jsonObject.optString("accessToken", "");
                            openId = jsonObject.optString("openId", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AGSManager.getWeChatHelper().requestUserInfo(accessToken, openId, new WeChatHelper.RequestUserInfoCallback() {
                            @Override
                            public void onResponse(String data, int errCode, String responseMessage) {
                                PlatformConfig.setLoginPending(false);
                                currentAccount.setNickName(data);
                                completeGuestBind(requestGroup, requestAction, responseAction, message);
                            }
                        });
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else if (responseAction == Action.Response.ACCOUNT_REPEAT.ordinal()) {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_60));
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (guestBindListener != null) {
                            guestBindListener.onGuestBindProcess(responseAction, null, null);
                        }
                    }
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                if (currentActivity != null) {
                    // For each channel login, a success clears the pending flag and sends the
                    // account query. Progress stays shown until that query's answer finishes the
                    // login in the QUERY_ACCOUNT branch.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        // A rejected login sets the pending flag, shows a toast built from three
                        // strings with the channel's name in the middle, and calls onTokenFailure
                        // instead of onLoginProcess.
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_facebook);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        // Any other code hides the progress, shows the server message and gives
                        // the listener the code with null account fields.
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_google);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_qq);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                if (currentActivity != null) {
                    // For this channel, the profile must be fetched before the account query. In
                    // the callback, the nickname is set and the account type becomes "4", the type
                    // startLogin uses for this channel, and then the query is sent.
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        String openId = "";
                        String accessToken = "";
                        try {
                            String extInfo = AGPNativeHelper.getAccountExt();
                            JSONObject jsonObject = new JSONObject(extInfo);
                            accessToken = jsonObject.optString("accessToken", "");
                            openId = jsonObject.optString("openId", "");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        AGSManager.getWeChatHelper().requestUserInfo(accessToken, openId, new WeChatHelper.RequestUserInfoCallback() {
                            @Override
                            public void onResponse(String data, int errCode, String message) {
                                currentAccount.setNickName(data);
                                currentAccount.setAccountType("4");
                                AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                            }
                        });
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_wechat);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.LOGIN.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                    } else if (responseAction == Action.Response.AUTHENTICATION_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_egls);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
                if (currentActivity != null) {
                    if (responseAction == Action.Response.SUCCESS.ordinal()) {
                        PlatformConfig.setLoginPending(false);
                        AGPNativeHelper.requestEglsAccountQuery(AGPNativeHelper.getLoginToken());
                    } else if (responseAction == Action.Response.LOGIN_FAIL.ordinal()) {
                        currentActivity.hideProgress();
                        AGPDebugUtil.printInfo(currentActivity.getString(R.string.egls_agp_sys_tip_7));
                        PlatformConfig.setLoginPending(true);
                        String text1 = currentActivity.getString(R.string.egls_agp_sys_tip_3);
                        String text2 = currentActivity.getString(R.string.egls_agp_text_guest);
                        String text3 = currentActivity.getString(R.string.egls_agp_sys_tip_4);
                        LogUtil.toast(currentActivity, text1 + text2 + text3);
                        if (loginListener != null) {
                            loginListener.onTokenFailure();
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    } else {
                        currentActivity.hideProgress();
                        LogUtil.toast(currentActivity, message);
                        if (loginListener != null) {
                            loginListener.onLoginProcess(responseAction, null, null, null, null);
                        }
                        currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                    }
                }
            } else if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {
                // A successful profile stores the host in memory and in preferences, then reads
                // the version status, agreement and policy URIs, starts the activity request, and
                // may resume a pending login and the portal load.
                if (responseAction == Action.Response.SUCCESS.ordinal()) {
                    policyRequestFailed = false;
                    AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_39));
                    //基本策略配置
                    passportHost = AGPNativeHelper.getPassportHost();
                    FileUtil.setSPString(EglsBase.gameActivity, "egls_passport_host", passportHost);
                    PlatformConfig.clientVersionStatus = AGPNativeHelper.getClientVersionStatus();
                    PlatformConfig.agreementUri = AGPNativeHelper.getAgreementURI();
                    // The agreement type is picked by substring. The first marker gives 0, the
                    // second gives 1, and anything else gives 0. The first marker is checked
                    // first, so a URI containing both gives 0. An empty URI leaves the previous
                    // type unchanged.
                    if (!TextUtils.isEmpty(PlatformConfig.agreementUri)) {
                        if (PlatformConfig.agreementUri.contains("egls")) {
                            PlatformConfig.agreementType = 0;
                        } else if (PlatformConfig.agreementUri.contains("elive")) {
                            PlatformConfig.agreementType = 1;
                        } else {
                            PlatformConfig.agreementType = 0;
                        }
                    }
                    // The agreement and policy texts load asynchronously from the host plus the
                    // URI. Each completion stores the text and broadcasts a notice, which the
                    // receiver turns into a refresh of the rules screen.
                    StringUtil.uriToString("http://" + passportHost + PlatformConfig.agreementUri, new StringUtil.OnLoadStringCallback() {
                        @Override
                        public void onLoaded(String string) {
                            PlatformConfig.agreementContent = string;
                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });
                    PlatformConfig.policyUri = AGPNativeHelper.getPolicyURI();
                    StringUtil.uriToString("http://" + passportHost + PlatformConfig.policyUri, new StringUtil.OnLoadStringCallback() {
                        @Override
                        public void onLoaded(String string) {
                            PlatformConfig.policyContent = string;
                            Intent intent = new Intent("com.norlavex.support.RECEIVER_LOADED_POLICY");
                            EglsBase.gameActivity.sendBroadcast(intent);
                        }
                    });
                    //运营活动
                    AGPNativeHelper.requestEglsSdkActivity("");
                    // This finishes the path handleLoginRequest began when it found no host. Once
                    // the host is known, a sign-in screen still holding an account restarts that
                    // login.
                    if (PlatformConfig.isAgreementEnabled() || PlatformConfig.isPolicyEnabled()) {
                        if (currentActivity != null && isSignInActivity()) {
                            if (currentAccount != null) {
                                startLogin(currentActivity, false, false, currentAccount);
                            }
                        }
                    }
                    // The portal is loaded only if the game asked for the web view at init.
                    // continueInit has then already created the view with showWebView, and an
                    // empty URL skips the load.
                    if (SdkHelper.getInstance().isWebViewRequested()) {
                        portalUrl = AGPNativeHelper.getPortalURL();
                        if (!FormatUtil.isEmpty(portalUrl)) {
                            SdkHelper.getInstance().loadPortal();
                        }
                    }
                } else {
                    // Records the failure so the connectivity branch of the receiver can retry
                    // when the network returns. On the sign-in screen, the login the screen was
                    // attempting is then treated as failed.
                    policyRequestFailed = true;
                    Toast.makeText(EglsBase.gameActivity, AGPNativeHelper.getPassportMessage(), Toast.LENGTH_SHORT).show();
                    AGPDebugUtil.printInfo(EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_40));
                    if (currentActivity != null && isSignInActivity()) {
                        handleLoginRequest(((AGPSignInActivity) currentActivity).getLoginRequestAction(), Action.Response.FAIL.ordinal());
                    }
                }
            } else {
                if (currentActivity != null) {
                    currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
                }
            }
        } else {
            // Transport failures. The policy and login kinds go through handleLoginRequest with
            // FAIL, which retries once or reports the failure. Any other kind shows a generic
            // toast, on the game activity when no SDK screen is current.
            if (requestAction == Action.Request.REQUEST_POLICY.ordinal()) {
                policyRequestFailed = true;
                if (currentActivity != null && isSignInActivity()) {
                    // Unlike the failures below, a policy failure reaches handleLoginRequest only
                    // when the sign-in screen is current. handleLoginRequest checks that itself
                    // anyway.
                    handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
                }
            } else if (requestAction == Action.Request.LOGIN_THIRD_FACEBOOK.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else if (requestAction == Action.Request.LOGIN_THIRD_GOOGLE.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else if (requestAction == Action.Request.LOGIN_THIRD_QQ.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else if (requestAction == Action.Request.LOGIN_THIRD_WE_CHAT.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else if (requestAction == Action.Request.LOGIN.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else if (requestAction == Action.Request.LOGIN_QUICK.ordinal()) {
                handleLoginRequest(requestAction, Action.Response.FAIL.ordinal());
            } else {
                if (currentActivity != null) {
                    LogUtil.toast(currentActivity, currentActivity.getString(R.string.egls_agp_sys_tip_5));
                } else {
                    LogUtil.toast(EglsBase.gameActivity, EglsBase.gameActivity.getString(R.string.egls_agp_sys_tip_5));
                }
            }
            // Screens other than sign-in get their progress hidden and the raw failure forwarded
            // here. The sign-in screen is handled only through handleLoginRequest above.
            if (currentActivity != null && !isSignInActivity()) {
                currentActivity.hideProgress();
                currentActivity.handleResultFromPlatform(requestGroup, requestAction, responseAction, message);
            }
        }
    }

    private void continueInit() {
        // Runs after storage permission is granted. The property files load first because the
        // config load depends on them. Everything else happens in the config callback, in an order
        // that matters.
        EglsBase.loadPropFiles();
        PlatformConfig.loadConfig(appId, new PlatformConfig.ConfigLoadCallback() {
            @Override
            public void onLoaded() {
                PlatformConfig.applyConfig();
                if (EglsBase.isKRPublishment()) {
                    setKrPublishment(true);
                }
                // On API level 33 and later the receiver is registered as not exported, so only
                // broadcasts from inside the app reach it. Older levels use the plain overload.
                receiver = new PlatformReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.norlavex.support.RECEIVER");
                intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_AGREEMENT");
                intentFilter.addAction("com.norlavex.support.RECEIVER_LOADED_POLICY");
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    EglsBase.gameActivity.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    EglsBase.gameActivity.registerReceiver(receiver, intentFilter);
                }
                // init refuses a null listener, so this call is safe to make once setup started
                // from init. The game hears of success before the profile request below has been
                // answered.
                initListener.onInitProcess(Action.Step.SUCCESS.ordinal(), "");
                AGSManager.initSDK(EglsBase.gameActivity);
                LoginDelegate.getInstance().init();
                BannerHelper.getInstance().init();
                AGPLogger.log("AGPHelper -> continueInit():" + "eglsAppId = " + EglsBase.eglsAppId);
                AGPLogger.log("AGPHelper -> continueInit():" + "eglsPublishmentArea = " + EglsBase.eglsPublishmentArea);
                AGPLogger.log("AGPHelper -> continueInit():" + "eglsPlatformServer = " + EglsBase.eglsPlatformServer);
                AGPLogger.log("AGPHelper -> continueInit():" + "eglsPayChannel = " + EglsBase.eglsPayChannel);
                AGPLogger.log("AGPHelper -> continueInit():" + "devicePhysicalWidth = " + EglsBase.devicePhysicalWidth);
                AGPLogger.log("AGPHelper -> continueInit():" + "devicePhysicalHeight = " + EglsBase.devicePhysicalHeight);
                // The web view must exist before the profile reply arrives, because the
                // policy-success branch calls loadPortal on it.
                if (webViewRequested) {
                    showWebView();
                }
                // Sent last, once the receiver is registered, so the broadcast carrying its result
                // always has a handler.
                AGPNativeHelper.requestEglsSdkProfile(EglsBase.eglsPlatformServer + "");  //基本配置请求
            }
        });
    }

    public void payByCard(Activity activity, int payType, String eglsOrderNo, String productName, String extraStr
            , String cardPwd, String cardSN) {
        if (activity == null) return;
        if (!EglsBase.isIncludeAGM && FormatUtil.isEmpty(extraStr)) {
            ((AGPPayActivity) activity).showWarningToast();
            return;
        }
        if (FormatUtil.isEmpty(eglsOrderNo) || FormatUtil.isEmpty(productName)) {
            ((AGPPayActivity) activity).showWarningToast();
            return;
        }
        if (FormatUtil.isEmpty(cardPwd)) {
            LogUtil.toast(activity, activity.getString(R.string.egls_agp_sys_tip_46));
            return;
        }
        if (FormatUtil.isEmpty(cardSN)) {
            LogUtil.toast(activity, activity.getString(R.string.egls_agp_sys_tip_47));
            return;
        }
        String cardTypeStr = "";
        // Each of the four card pay types maps to a one-letter code for the native call. An
        // unmatched payType sends an empty code.
        if (payType == Action.Step.MOBILE_PAY.ordinal()) {
            cardTypeStr = "m";
        } else if (payType == Action.Step.UNICOM_PAY.ordinal()) {
            cardTypeStr = "u";
        } else if (payType == Action.Step.TELECOM_PAY.ordinal()) {
            cardTypeStr = "t";
        } else if (payType == Action.Step.J_CARD_PAY.ordinal()) {
            cardTypeStr = "j";
        }
        AGPNativeHelper.cardPay(eglsOrderNo, productName, extraStr, cardTypeStr, cardPwd, cardSN);
    }

    /**
     * 第三方渠道支付
     */
    public void payByChannel(Activity activity, String eglsOrderNo, String productName, String price, String extraStr
            , String channelName) {
        if (activity == null) return;
        // Validates the order the same way as payByCard, except that price replaces product name
        // in the second check. Progress is shown before the request, and the native pay result
        // ends it.
        if (!EglsBase.isIncludeAGM && FormatUtil.isEmpty(extraStr)) {
            ((AGPPayActivity) activity).showWarningToast();
            return;
        }
        if (FormatUtil.isEmpty(eglsOrderNo) || FormatUtil.isEmpty(price)) {
            ((AGPPayActivity) activity).showWarningToast();
            return;
        }
        ((AGPPayActivity) activity).showProgress();
        // The first store flag that is set picks the route. Under the first two routes channelName
        // is compared with equals, so it must be non-null there. Each route passes the order
        // number, price and extra data to its own native call.
        if (EglsBase.isEglsPay()) {
            if (channelName.equals("TYPE_FLAG_ALI")) {
                AGPNativeHelper.aliPay(eglsOrderNo, price, extraStr);
            } else if (channelName.equals("TYPE_FLAG_WECHAT")) {
                AGPNativeHelper.wxPay(eglsOrderNo, price, extraStr);
            }
        } else if (EglsBase.isGooglePay()) {
            // The two calls that share a native method differ in the mode argument: "2" for the
            // web route here and "1" for the app route below.
            if (channelName.equals("TYPE_FLAG_MYCARD_WEB")) {
                //MyCard-Web游戏币支付
                AGPNativeHelper.myCardPay(eglsOrderNo, price, extraStr, productName, "2", "false");
            } else {
                //Google应用内Sku支付
                AGPNativeHelper.googlePay(eglsOrderNo, price, extraStr);
            }
        } else if (EglsBase.isMycardPay()) {
            //MyCard-APP游戏币支付
            AGPNativeHelper.myCardPay(eglsOrderNo, price, extraStr, productName, "1", "false");
        } else if (EglsBase.isOneStorePay()) {
            //OneStore应用内支付
            AGPNativeHelper.oneStorePay(eglsOrderNo, price, extraStr);
        } else if (EglsBase.isGashPay()) {
            //GASH游戏币支付
            AGPNativeHelper.gashPay(eglsOrderNo, price, extraStr, "TWD",
                    IdentityHelper.getPayerId());
        }
    }

    public void init(Activity activity, String appId, boolean webViewRequested, AGPInitProcessListener initListener) {
        // Does nothing if the activity or listener is null. Setup itself goes on asynchronously:
        // base init, then the permission chain, then continueInit.
        if (activity == null || initListener == null) return;
        this.appId = appId;
        setWebViewRequested(webViewRequested);
        setInitListener(initListener);
        EglsBase.prepare(activity);
        // The init mode comes from the app's manifest metadata and defaults to 3 when the key is
        // absent.
        int initMode = AppUtil.getAppMeta(activity).getInt("EGLS_AGP_INIT_MODE", 3);
        EglsBase.init(initMode, new OnEglsBaseListener() {
            @Override
            public void onInitOK() {
                // Marks the chain as required before the first prompt. Denying storage permission
                // then opens the settings page and exits instead of continuing without setup.
                PermissionUtil.setNecessary(true);
                PermissionUtil.request(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, false, true, permissionCallback);
            }
        });
        AccountDatabase accountDatabase = new AccountDatabase(EglsBase.gameActivity);
        // The stored account is loaded here, while the permission and config steps are still
        // pending, so getCurrentAccount can return it early. Only the first row is read.
        if (accountDatabase.hasAccount()) {
            cachedAccount = new AccountInfo();
            Cursor cursor = accountDatabase.queryAccounts();
            if (cursor.moveToFirst()) {
                String userType = cursor.getString(cursor.getColumnIndex("account_type"));
                cachedAccount.setAccountType(userType);
                String loginType = cursor.getString(cursor.getColumnIndex("login_type"));
                cachedAccount.setLoginType(loginType);
                String userAccount = cursor.getString(cursor.getColumnIndex("user_account"));
                cachedAccount.setUserAccount(userAccount, false);
                String eglsAccount = cursor.getString(cursor.getColumnIndex("egls_account"));
                cachedAccount.setEglsAccount(eglsAccount, false);
                String password = cursor.getString(cursor.getColumnIndex("user_password"));
                cachedAccount.setUserPassword(password, false);
                String userUid = cursor.getString(cursor.getColumnIndex("egls_uid"));
                cachedAccount.setEglsUid(userUid);
                String channelUid = cursor.getString(cursor.getColumnIndex("channel_uid"));
                cachedAccount.setChannelUid(channelUid);
                String accessToken = cursor.getString(cursor.getColumnIndex("egls_token"));
                cachedAccount.setEglsToken(accessToken);
                String channelToken = cursor.getString(cursor.getColumnIndex("channel_token"));
                cachedAccount.setChannelToken(channelToken);
                String nick = cursor.getString(cursor.getColumnIndex("extra_3"));
                cachedAccount.setNickName(nick);
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        accountDatabase.close();
        //AppsFlyer数据统计服务
        getAppsFlyerHelper().checkState(EglsBase.gameActivity);
        //IGAWorks数据统计服务
        getIgawHelper().checkState(EglsBase.gameActivity);
    }

    /**
     * 开始登录
     */
    public void startLogin(Activity activity, boolean isChangeAccount, boolean isBinding, AccountInfo accountInfo) {
        // Sets the account to log in with and clears the retry flag, so every fresh login gets its
        // own single retry in handleLoginRequest.
        currentAccount = accountInfo;
        loginRetried = false;
        // On the sign-in screen with checking on, the progress background follows the manifest
        // theme. Theme 1 uses a black overlay with alpha 0x66, about 40 percent, when the dark
        // flag is set, and no overlay otherwise. Any other theme value keeps the default.
        if (isSignInActivity() && (PlatformConfig.isAgreementEnabled() || PlatformConfig.isPolicyEnabled())) {
            Bundle appMeta = AppUtil.getAppMeta(EglsBase.gameActivity);
            int progressTheme = appMeta.getInt("EGLS_AGP_PROGRESS_THEME", 0);
            if (progressTheme == 1) {
                if (PlatformConfig.darkProgressTheme) {
                    currentActivity.setProgressRootBgColor(Color.parseColor("#66000000"));
                } else {
                    currentActivity.setProgressRootBgColor(Color.TRANSPARENT);
                }
            }
        }
        // Uses currentActivity, not the activity argument, so an SDK screen must already have been
        // created.
        currentActivity.showProgress();
        // The account type must be a numeric string. Types 0 to 5, except 4 being handled by its
        // own branch, each pick a sign-in route, and any other number sends no request.
        int loginType = Integer.parseInt(currentAccount.getAccountType());
        if (loginType == 0) {
            //游客
            currentAccount.setNickName(activity.getString(R.string.egls_agp_text_guest));
            String guestId = IdentityHelper.getGuestId();
            // A guest login uses only the device's guest id. The nickname is set to the localized
            // guest label first.
            AGPNativeHelper.requestEglsGuestLogin(guestId);
        } else if (loginType == 1) {
            //平台账号
            if (currentAccount.getUserPassword() == null || currentAccount.getUserPassword().length() == 0) {
                currentActivity.hideProgress();
                Toast.makeText(activity, activity.getString(R.string.egls_agp_sys_tip_9), Toast.LENGTH_SHORT).show();
                if (isSignInActivity()) {
                    ((AGPSignInActivity) currentActivity).setPasswordChanged(true);
                    ((AGPSignInActivity) currentActivity).setAction(Action.Page.SIGN_IN_EGLS.ordinal());
                }
            } else {
                if (isSignInActivity()) {
                    ((AGPSignInActivity) currentActivity).setPasswordChanged(false);
                }
                // The stored account name and password are kept encoded, so both are decoded
                // before they go to the native login. The decoded name also becomes the nickname.
                currentAccount.setNickName(AppUtil.deCode(currentAccount.getUserAccount()));
                AGPNativeHelper.requestEglsAccountLogin(AppUtil.deCode(currentAccount.getUserAccount()), AppUtil.deCode(currentAccount.getUserPassword()));
            }
        } else if (loginType == 2) {
            // On success, the channel token, uid and nickname go onto the account and the user
            // account is cleared. Bind passes (token, uid) and auth passes (uid, token). The
            // action ordinal is sent as a string so the reply comes back tagged with it.
            AGSManager.getGoogleSignInHelper().requestLogin(activity, isChangeAccount, new GoogleSignInHelper.GoogleSignInCallback() {
                @Override
                public void onSuccess(String token, String uid, String nick) {
                    AGPLogger.log("GoogleSignInCallback -> onSuccess():uid = " + uid);
                    AGPLogger.log("GoogleSignInCallback -> onSuccess():data received");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickName(nick);
                    currentAccount.setUserAccount("", false);
                    if (isBinding) {
                        AGPNativeHelper.requestChannelBind(Action.Request.BIND_THIRD_GOOGLE.ordinal() + "", token, uid);
                    } else {
                        AGPNativeHelper.requestChannelAuth(Action.Request.LOGIN_THIRD_GOOGLE.ordinal() + "", uid, token);
                    }
                }

                @Override
                public void onCancel() {
                    AGPLogger.log("GoogleSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError() {
                    AGPLogger.log("GoogleSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }
            });
        } else if (loginType == 3) {
            AGSManager.getFacebookHelper().requestLogin(activity, isChangeAccount, new FacebookHelper.FacebookSignInCallback() {
                @Override
                public void onSuccess(String token, String uid, String nick) {
                    AGPLogger.log("FacebookSignInCallback -> onSuccess():uid = " + uid);
                    AGPLogger.log("FacebookSignInCallback -> onSuccess():token received");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(uid);
                    currentAccount.setNickName(nick);
                    currentAccount.setUserAccount("", false);
                    if (isBinding) {
                        AGPNativeHelper.requestChannelBind(Action.Request.BIND_THIRD_FACEBOOK.ordinal() + "", token, uid);
                    } else {
                        AGPNativeHelper.requestChannelAuth(Action.Request.LOGIN_THIRD_FACEBOOK.ordinal() + "", uid, token);
                    }
                }

                @Override
                public void onCancel() {
                    AGPLogger.log("FacebookSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError() {
                    AGPLogger.log("FacebookSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }
            });
        } else if (loginType == 4) {
            AGSManager.getWeChatHelper().requestLogin(activity, new WeChatHelper.WeChatSignInCallback() {
                @Override
                public void onSuccess(String data) {
                    AGPLogger.log("WeChatSignInCallback -> onSuccess():data received");
                    currentAccount.setChannelToken(data);
                    currentAccount.setChannelUid("");
                    currentAccount.setUserAccount("", false);
                    if (isBinding) {
                        AGPNativeHelper.requestChannelBind(Action.Request.BIND_THIRD_WE_CHAT.ordinal() + "", data, "");
                    } else {
                        AGPNativeHelper.requestChannelAuth(Action.Request.LOGIN_THIRD_WE_CHAT.ordinal() + "", "", data);
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    AGPLogger.log("WeChatSignInCallback -> onError():errCode = " + errCode);
                    AGPLogger.log("WeChatSignInCallback -> onError():message = " + message);
                    currentActivity.hideProgress();
                }

                @Override
                public void onCancel() {
                    AGPLogger.log("WeChatSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }
            });
        } else if (loginType == 5) {
            AGSManager.getTencentHelper().requestLogin(activity, isChangeAccount, new TencentHelper.TencentSignInCallback() {
                @Override
                public void onSuccess(String openId, String token, String nick) {
                    AGPLogger.log("TencentSignInCallback -> onSuccess():openId = " + openId);
                    AGPLogger.log("TencentSignInCallback -> onSuccess():token received");
                    currentAccount.setChannelToken(token);
                    currentAccount.setChannelUid(openId);
                    currentAccount.setNickName(nick);
                    currentAccount.setUserAccount("", false);
                    if (isBinding) {
                        AGPNativeHelper.requestChannelBind(Action.Request.BIND_THIRD_QQ.ordinal() + "", token, openId);
                    } else {
                        AGPNativeHelper.requestChannelAuth(Action.Request.LOGIN_THIRD_QQ.ordinal() + "", openId, token);
                    }
                }

                @Override
                public void onCancel() {
                    AGPLogger.log("TencentSignInCallback -> onCancel()");
                    currentActivity.hideProgress();
                }

                @Override
                public void onError() {
                    AGPLogger.log("TencentSignInCallback -> onError()");
                    currentActivity.hideProgress();
                }
            });
        }
    }

    public void applyGameRoleInfo(Bundle gameRoleInfo) {
        // Role data goes into the cached account, and server, role id, level and VIP level are
        // also passed to the native layer. Missing keys give empty strings, level 1 and zeros.
        // Nothing happens when there is no cached account.
        if (cachedAccount != null) {
            cachedAccount.setServerId(gameRoleInfo.getString("serverId", ""));
            AGPNativeHelper.setSubgame(cachedAccount.getServerId());
            cachedAccount.setServerName(gameRoleInfo.getString("serverName", ""));
            cachedAccount.setRoleId(gameRoleInfo.getString("roleId", ""));
            AGPNativeHelper.setRoleId(cachedAccount.getRoleId());
            cachedAccount.setRoleName(gameRoleInfo.getString("roleName", ""));
            cachedAccount.setRoleLevel(gameRoleInfo.getInt("roleLevel", 1));
            AGPNativeHelper.setLevel(cachedAccount.getRoleLevel() + "");
            cachedAccount.setRoleBalance(gameRoleInfo.getInt("roleBalance", 0));
            cachedAccount.setVipLevel(gameRoleInfo.getInt("vipLevel", 0));
            AGPNativeHelper.setVipLevel(cachedAccount.getVipLevel() + "");
        }
    }

    public void setCurrentAccount(AccountInfo accountInfo) {
        // Only accounts of type "1" save their account name to preferences, and getAccountType
        // must be non-null for the check. A null argument clears the cached account without
        // touching preferences.
        if (accountInfo != null) {
            if (accountInfo.getAccountType().equals("1")) {
                FileUtil.setSPString(EglsBase.gameActivity, "egls_agp_account", accountInfo.getEglsAccount());
            }
        }
        cachedAccount = accountInfo;
    }

    public void onActivityCreated(AGPBaseActivity activity) {
        if (activity != null) {
            // Pushes the new screen and then runs its setup hooks in order: data, then views, then
            // a first UI update with no argument.
            currentActivity = activity;
            activityStack.push(currentActivity);
            AGPLogger.log("AGPHelper -> onCreate():" + activityStack.peek().getClass().getSimpleName());
            currentActivity.initData();
            currentActivity.initViews();
            currentActivity.changeUI(null);
        }
    }

    public void onActivityResult(AGPBaseActivity activity, int requestCode, int resultCode, Intent data) {
        currentActivity = activity;
        // Activity results are forwarded to the social manager only from the sign-in and
        // guest-bind screens, since those start channel sign-ins. Other results are ignored here.
        if (isSignInActivity() || isGuestBindActivity()) {
            AGPLogger.log("AGPHelper -> onActivityResult():" + activityStack.peek().getClass().getSimpleName());
            AGSManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onPermissionsResult(AGPBaseActivity activity, int requestCode, String[] permissions, int[] grantResults) {
    }

    public void setPayListener(AGPClientPayProcessListener payListener) {
        this.payListener = payListener;
    }

    public void setGuestBindListener(AGPGuestBindProcessListener guestBindListener) {
        this.guestBindListener = guestBindListener;
    }

    public void setInitListener(AGPInitProcessListener initListener) {
        this.initListener = initListener;
    }

    public void setLoginListener(AGPLoginProcessListener loginListener) {
        this.loginListener = loginListener;
    }

    public void setRegisterListener(AGPRegisterProcessListenter registerListener) {
        this.registerListener = registerListener;
    }

    public void setShareListener(AGPShareProcessListenter shareListener) {
        this.shareListener = shareListener;
    }

    public void setPrimaryActionCallback(OnSimpleActionCallback primaryActionCallback) {
        this.primaryActionCallback = primaryActionCallback;
    }

    public void setPermissionContent(String content) {
        EglsBase.permissionContent = content;
    }

    public void setSdkReady(boolean sdkReady) {
        this.sdkReady = sdkReady;
    }

    public void exitGame() {
        // Finishes only the game activity. The receiver stays registered unless release is called.
        AGPLogger.log("AGPHelper -> exitGame()");
        if (EglsBase.gameActivity != null) {
            EglsBase.gameActivity.finish();
        }
    }

    public void onActivityStart(AGPBaseActivity activity) {
        if (activity != null) {
            currentActivity = activity;
            // Moves an already known screen to the top. Stack.search counts from 1 at the top, so
            // size minus search gives the zero-based index from the bottom. Example: with [A, B,
            // C] and C on top, search(A) is 3 and the index is 0, so A is removed and pushed,
            // giving [B, C, A].
            if (!activityStack.contains(activity)) {
                activityStack.push(activity);
            } else {
                if (!activity.equals(activityStack.peek())) {
                    int index = activityStack.size() - activityStack.search(activity);
                    activityStack.remove(index);
                    activityStack.push(activity);
                }
            }
            AGPLogger.log("AGPHelper -> onStart():" + activityStack.peek().getClass().getSimpleName());
            startedActivityCount++;
        }
    }

    public void setSecondaryActionCallback(OnSimpleActionCallback secondaryActionCallback) {
        this.secondaryActionCallback = secondaryActionCallback;
    }

    public void setFlavorsBasePackage(String flavorsBasePackage) {
        ResUtil.setFlavorsBasePackage(flavorsBasePackage);
    }

    public void setKrPublishment(boolean krPublishment) {
        this.krPublishment = krPublishment;
    }

    public void showWebView() {
        // Replaces the game activity's whole content view with a new web view. JavaScript, pop-up
        // windows and DOM storage are turned on, and the game activity is exposed to page scripts
        // under a fixed name.
        webView = new WebView(EglsBase.gameActivity);
        WebSettings webSettings = webView.getSettings();
        webView.addJavascriptInterface(EglsBase.gameActivity, "EGLSH5Interface");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                new AlertDialog.Builder(EglsBase.gameActivity).setTitle(com.norlavex.support.R.string.egls_support_dialog_text_1)
                        .setMessage(message)
                        .setPositiveButton(EglsBase.gameActivity.getString(com.norlavex.support.R.string.egls_support_dialog_text_2), new
                                DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create().show();
                return true;
            }
        });
        EglsBase.gameActivity.setContentView(webView);
    }

    public void onActivityResumed(AGPBaseActivity activity) {
        // Same stack reordering as onActivityStart, without changing the started count.
        if (activity != null) {
            currentActivity = activity;
            if (!activityStack.contains(activity)) {
                activityStack.push(activity);
            } else {
                if (!activity.equals(activityStack.peek())) {
                    int index = activityStack.size() - activityStack.search(activity);
                    activityStack.remove(index);
                    activityStack.push(activity);
                }
            }
            AGPLogger.log("AGPHelper -> onResume():" + activityStack.peek().getClass().getSimpleName());
        }
    }

    public void setTertiaryActionCallback(OnSimpleActionCallback tertiaryActionCallback) {
        this.tertiaryActionCallback = tertiaryActionCallback;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public boolean isOverVersion(String appVersion) {
        // Splits on dots and compares major and minor against 4.6. It returns false only when the
        // version is above 4.6. Example: "4.7.1" gives false, "4.6" gives true, "5.0" gives false
        // and "3.9" gives true. Fewer than two parts, or non-numeric parts, throw.
        boolean isOverVersion = true;
        String[] versionParts = appVersion.split("[.]");
        int major = Integer.parseInt(versionParts[0]);
        int minor = Integer.parseInt(versionParts[1]);
        if (4 < major || (4 == major && 6 < minor)) {
            isOverVersion = false;
        }
        AGPLogger.log("AGPHelper -> isOverVersion(" + appVersion + "):" + "result = " + isOverVersion);
        return isOverVersion;
    }

    public void loadPortal() {
        webView.loadUrl(portalUrl);
    }

    public void onActivityPaused(AGPBaseActivity activity) {
        if (activity != null) {
            // The activity must be on the stack: search returns -1 when it is absent, and the
            // index then falls outside it. The lookup is only used for logging, and the transition
            // call turns off the pause animation.
            int index = activityStack.size() - activityStack.search(activity);
            AGPLogger.log("AGPHelper -> onPause():" + activityStack.elementAt(index).getClass().getSimpleName());
            activity.overridePendingTransition(0, 0);
        }
    }

    public void setQuaternaryActionCallback(OnSimpleActionCallback quaternaryActionCallback) {
        this.quaternaryActionCallback = quaternaryActionCallback;
    }

    public void setWebViewRequested(boolean webViewRequested) {
        this.webViewRequested = webViewRequested;
    }

    public WebView getWebView() {
        return webView;
    }

    public void onActivityStopped(AGPBaseActivity activity) {
        if (activity != null) {
            // Decrements the count that onActivityStart increments, then logs the stopped screen
            // using the same index rule.
            startedActivityCount--;
            int index = activityStack.size() - activityStack.search(activity);
            AGPLogger.log("AGPHelper -> onStop():" + activityStack.elementAt(index).getClass().getSimpleName());
        }
    }

    public String getCurrencyCode() {
        // The first matching publishing region picks the currency, in the order shown. When no
        // region flag is set, the result is an empty string.
        return EglsBase.isCNPublishment() ? "CNY" : (EglsBase.isTWPublishment() ? "TWD"
                : (EglsBase.isKRPublishment() ? "KRW" : (EglsBase.isJPPublishment() ? "JPY"
                : (EglsBase.isUSPublishment() ? "USD"
                : (EglsBase.isSGPublishment() ? "SGD" : "")))));
    }

    public void onActivityDestroyed(AGPBaseActivity activity) {
        if (activity != null) {
            // The index is computed with the same search arithmetic, then the entry is removed, so
            // the stack no longer holds the destroyed screen.
            int index = activityStack.size() - activityStack.search(activity);
            AGPLogger.log("AGPHelper -> onDestroy():" + activityStack.elementAt(index).getClass().getSimpleName());
            activityStack.remove(index);
        }
    }

    public boolean isSdkReady() {
        return sdkReady;
    }

    public AppsFlyerHelper getAppsFlyerHelper() {
        return AppsFlyerHelper.getInstance();
    }

    public IgawHelper getIgawHelper() {
        return IgawHelper.getInstance();
    }

    public boolean isKrPublishment() {
        return krPublishment;
    }

    public AGPLoginProcessListener getLoginListener() {
        return loginListener;
    }

    public AGPRegisterProcessListenter getRegisterListener() {
        return registerListener;
    }

    public AGPGuestBindProcessListener getGuestBindListener() {
        return guestBindListener;
    }

    public AGPClientPayProcessListener getPayListener() {
        return payListener;
    }

    public AGPShareProcessListenter getShareListener() {
        return shareListener;
    }

    /**
     * Returns the cached account, meaning the stored one or the one last passed to
     * setCurrentAccount, not the account a login is currently filling in.
     */
    public AccountInfo getCurrentAccount() {
        return cachedAccount;
    }

    /**
     * Returns the account most recently handed to startLogin, which the login and bind callbacks
     * update step by step.
     */
    public AccountInfo getBoundAccount() {
        return currentAccount;
    }

    public List<String> getPermissionList() {
        // Returns the live list, so entries added by the caller are the ones the permission chain
        // walks.
        return permissionList;
    }

    public void release() {
        // Unregisters the receiver once and clears the initialized flag. The singleton and its
        // account fields stay as they are.
        AGPLogger.log("AGPHelper -> release()");
        if (receiver != null) {
            EglsBase.gameActivity.unregisterReceiver(receiver);
            receiver = null;
        }
        sdkInitialized = false;
    }

    public OnSimpleActionCallback getPrimaryActionCallback() {
        return primaryActionCallback;
    }

    public OnSimpleActionCallback getSecondaryActionCallback() {
        return secondaryActionCallback;
    }

    public OnSimpleActionCallback getTertiaryActionCallback() {
        return tertiaryActionCallback;
    }

    public OnSimpleActionCallback getQuaternaryActionCallback() {
        return quaternaryActionCallback;
    }

    public boolean isWebViewRequested() {
        return webViewRequested;
    }

    public Activity getTopActivity() {
        // Returns the most recently started or resumed SDK screen still on the stack, or null when
        // none is left.
        return activityStack != null && !activityStack.isEmpty() ? activityStack.peek() : null;
    }

}
