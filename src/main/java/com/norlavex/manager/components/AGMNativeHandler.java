/*
 * Dispatches numbered commands from the game engine to Android system services, the SDK library
 * interface and engine scripts. handleMessage switches on the command id of an
 * AGMCommander.AGMCommand: most SDK commands are posted to the UI thread of EglsBase.gameActivity
 * and forwarded, as a typed command object, to the matching method of AGMHelper's lib interface.
 * Other commands read string arguments from the command array, starting at index 1. Results go
 * back to the engine either by running a named script through AGMHelper.runScripts or through
 * AGMNativeHelper calls. Permission checks keep the callback script name and permission code in
 * instance fields, which the permission callback reads when the answer arrives.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.norlavex.manager.bean.AGMAudioRecorder;
import com.norlavex.manager.bean.AGMCommander;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnPermissionCallback;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.ImageUtil;
import com.norlavex.support.utils.PermissionUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 处理引擎发来的消息命令，SDK和引擎交互
 */

public class AGMNativeHandler {

    /**
     * Command ids that the engine sends and the switch in handleMessage matches. Several cases
     * below use the bare number rather than the constant (for example 151, 152, 142, 2006, 300),
     * so changing a value here does not move those cases; both places must be kept equal by hand.
     */
    public static final int MESSAGE_GET_AGM_DATA = 2001;
    public static final int MESSAGE_HTTPS_GET_DATA = 2002;
    public static final int MESSAGE_SYS_SHARE = 2006;
    public static final int MESSAGE_GET_INIT_DATA = 2007;
    public static final int MESSAGE_SET_GYRO = 2010;


    /**
     * No case in handleMessage matches these three ids except 104, so 103 and 102 reach the
     * default branch and are only logged.
     */
    public static final int MESSAGE_GET_PLATFORM = 103;
    public static final int MESSAGE_GET_CODE_VERSION = 102;
    public static final int MESSAGE_GET_RES_PATH = 104;

    /**
     * Ids 101 and 110 differ in handling: 101 has a case that forwards a download argument, while
     * 110 has no case and falls to the default log.
     */
    public static final int MESSAGE_UPDATEAPK = 101;
    public static final int MESSAGE_SET_LANGUAGE = 110;
    public static final int MESSAGE_OPEN_URL = 100;
    public static final int MESSAGE_EXIT = 99;
    public static final int MESSAGE_RESTART_APK = 98;
    public static final int MESSAGE_SHOW_MESSAGE = 105;
    public static final int MESSAGE_PLAY_SOUND_BIG = 106;
    public static final int MESSAGE_PLAY_SOUND = 107;
    public static final int MESSAGE_STOP_SOUND = 108;
    public static final int MESSAGE_STOP_ALL_SOUND = 109;

    //Notification
    public static final int MESSAGE_NOTIFY_OPEN = 55;
    /**
     * 55, 56, 5501 and 5502 all have empty cases below, so these commands are accepted and do
     * nothing, which also keeps them out of the default debug log.
     */
    public static final int MESSAGE_NOTIFY_CLOSE = 56;
    public static final int MESSAGE_ADD_LOCAL_NOTIFY = 5501;
    public static final int MESSAGE_REMOVE_LOCAL_NOTIFY = 5502;

    //input dialog
    public static final int MESSAGE_SHOW_INPUT = 300;
    /**
     * 300 and 303 both open the same floating input through AGMFloateInput, but they read their
     * arguments differently; 301 closes it.
     */
    public static final int MESSAGE_CLOSE_INPUT = 301;
    public static final int MESSAGE_SHOW_ECODE_INPUT = 303;

    //app info
    public static final int MESSAGE_GET_RUNNING_APP_INFO = 1041;
    /**
     * 1041 and 1042 return app lists to a script, and 1043 returns the label of one named package;
     * each strips all whitespace from the text before sending it.
     */
    public static final int MESSAGE_GET_INSTALLED_APP_INFO = 1042;
    public static final int MESSAGE_GET_APK_LABEL_NAME = 1043;

    //obb
    public static final int MESSAGE_GET_APK_OBB_INFO = 3001;

    //memory clean
    public static final int MESSAGE_GETMEMORYTHREAD = 121;

    //vibrate, call phone
    public static final int MESSAGE_VIBRATE_OLD = 120;
    /**
     * 120 has no case in handleMessage and reaches the default log; only 142 drives the vibrator.
     */
    public static final int MESSAGE_VIBRATE = 142;//震动
    public static final int MESSAGE_MAKE_PHONE_CALL = 151;//拨打电话
    public static final int MESSAGE_VIDEO_PLAY_OLD = 150;//播放视频

    //record
    public static final int MESSAGE_START_RECORD = 140;
    public static final int MESSAGE_STOP_RECORD = 141;

    // 网络状态触发
    public static final int MESSAGE_NET_CONN_CHANGE = 3969;

    //SDK
    public static final int MESSAGE_SDK_LOGIN = 1001;
    /**
     * The SDK ids each map to one method of the lib interface returned by
     * AGMHelper.getInstance().getLibInterface(); 1022 and 1023 both end in sdkAuthSuccess.
     */
    public static final int MESSAGE_SDK_LOGOUT = 1002;
    public static final int MESSAGE_SDK_USER_CENTER = 1003;
    public static final int MESSAGE_SDK_CHANGE_ACCOUNT = 1004;
    public static final int MESSAGE_SDK_SET_TOOLBOX = 1005;
    public static final int MESSAGE_SDK_PAYMENT = 1006;
    public static final int MESSAGE_SDK_CUSTOMER_SERVICE = 1007;
    public static final int MESSAGE_SDK_ENTER_GAME_DATA = 1011;
    public static final int MESSAGE_SDK_CREATE_ROLE_DATA = 1012;
    public static final int MESSAGE_SDK_LOGOUT_DATA = 1013;
    public static final int MESSAGE_SDK_EXIT_GAME_DATA = 1014;
    public static final int MESSAGE_SDK_ROLE_LEVEL_UP_DATA = 1015;
    public static final int MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA = 1016;
    public static final int MESSAGE_SDK_VIP_LEVEL_UP_DATA = 1017;
    public static final int MESSAGE_SDK_BEGINNER_MISSION_STATUS = 1018;
    public static final int MESSAGE_SDK_START_APP = 1021;//通知SDK AGM的设置信息
    public static final int MESSAGE_SDK_LOGIN_SUCCEED = 1022;//通知SDK登陆成功
    public static final int MESSAGE_SDK_REGISTER_SUCCEED = 1023;
    public static final int MESSAGE_SDK_EXIT_APP = 1024;//退出应用
    public static final int MESSAGE_SDK_BACK_LOGIN = 1026;//通知SDK登陆状态下的返回

    /**
     * 1028 goes to the lib interface's sdkShare, while 1029 is handled here by saving an image
     * file to the gallery.
     */
    public static final int MESSAGE_SDK_SHARE = 1028;//分享
    public static final int MESSAGE_SDK_SAVE_SCREENSHOTS = 1029;//保存截图

    /**
     * Each platform share id passes agmCmd.getShareCmd() to its own sdk...Share method on the UI
     * thread.
     */
    public static final int MESSAGE_REQUEST_WECHAT_SHARE = 1031;//请求微信分享
    public static final int MESSAGE_REQUEST_WEIBO_SHARE = 1032;//请求微博分享
    public static final int MESSAGE_REQUEST_QQ_SHARE = 1033;//请求QQ分享
    public static final int MESSAGE_REQUEST_FACEBOOK_SHARE = 1034;//请求Facebook分享
    public static final int MESSAGE_REQUEST_LINE_SHARE = 1035;//请求LINE分享
    public static final int MESSAGE_REQUEST_NAVERCAFE_SHARE = 1036;//请求NaverCafe分享

    //授权
    public static final int MESSAGE_CHECK_DEVICE_PERMISSION = 160; //检查权限

    //跳转到系统指定应用
    public static final int MESSAGE_OPEN_EMAIL_APP = 152;//打开邮箱
    /**
     * 153 calls AGMHelper.playVideo, and the older 150 calls playVideoOld; both receive the raw
     * command array.
     */
    public static final int MESSAGE_VIDEO_PLAY = 153;//播放视频

    /**
     * One recorder per handler, created with it; commands 140 and 141 call start and stop on this
     * same instance, so a stop acts on whatever the last start began.
     */
    private AGMAudioRecorder mAudioRecoder = new AGMAudioRecorder();


    /**
     * permissionCode and callbackScriptName are written by command 160 and read later by
     * mOnPermissionCallback. If a second check arrives before the first answer, the answer is
     * reported with the second request's code and script.
     */
    private int permissionCode = 0;
    private String callbackScriptName = "";
    /**
     * Permission answers are sent to the engine as one string "code|true" or "code|false". For
     * example, a granted request for permission code 2 runs callbackScriptName with "2|true".
     */
    private OnPermissionCallback mOnPermissionCallback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity activity, String permission) {
            // On continue, the same permission is requested again with this same callback, so the
            // engine receives no answer until onActive or onClosed fires.
            PermissionUtil.request(EglsBase.gameActivity, permission, true, false, AGMNativeHandler.this.mOnPermissionCallback);
        }

        // A refusal, including a closed rationale, reports false; isRationaleClosed does not
        // change the answer.
        @Override
        public void onClosed(Activity activity, String permission, boolean isRationaleClosed) {
            //拒绝授权
            AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode+"|false"); //没有权限
        }

        // Reports true once the permission is active; the code is the one stored in the field at
        // that moment, not one captured with the request.
        @Override
        public void onActive(Activity activity, String permission) {
            AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode+"|"+true); //有权限
        }
    };


    /**
     * Handles one engine command. Work either runs at once on the calling thread or is posted with
     * runOnUiThread, which runs it immediately if the caller is already the UI thread and
     * otherwise queues it. Posted work runs outside this method's try block, so exceptions thrown
     * inside those Runnables are not caught here.
     */
    public void handleMessage(final AGMCommander.AGMCommand agmCmd) {
        AGMTester.printDebug("AGMNativeHandler.java,handleMessage(),agmCmd.getCommandId()=="+agmCmd.getCommandId());
        // Catches any exception from the synchronous cases, such as a NumberFormatException from
        // bad numeric arguments or an index error from a short command array, prints it and drops
        // the command.
        try {
            switch (agmCmd.getCommandId()) {
                // Accepted with no action; the same holds for 2002, 121, 55, 56, 5501 and 5502
                // below.
                case MESSAGE_GET_INIT_DATA: // 引擎发送初始化命令请求初始化数据
                    break;
                case MESSAGE_GET_AGM_DATA: //设置AGM数据到引擎
                    // Reads integers from the app's meta-data; when a key is absent, the given
                    // default is used (3 for lib_version, 0 for the two modes).
                    final int libVersion = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("lib_version", 3);    //lib版本

                    final int loginMode = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("login_mode", 0);  //登录模式
                    final int payMode = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("pay_mode", 0);//支付模式
                    // The three values are joined with '@' in a fixed order. With every default in
                    // effect, the script integration_lib_set receives "3@0@0".
                    AGMHelper.getInstance().runScripts("integration_lib_set", libVersion + "@" + loginMode + "@" + payMode);// 设置pay模式
                    break;
                case MESSAGE_SDK_ENTER_GAME_DATA:
                    // Each SDK case captures agmCmd in a Runnable and hands a typed sub-command to
                    // the lib interface on the UI thread; the pattern is the same down to 1026.
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkEnterGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CREATE_ROLE_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCreateRoleData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGOUT_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogoutData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_EXIT_GAME_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkExitGameData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_ROLE_LEVEL_UP_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkRoleLevelUpData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_PLAYER_SELECT_SERVER_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPlayerSelectServerData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_VIP_LEVEL_UP_DATA:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkVipLevelUpData(agmCmd.getUserInfoSubmitCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_BEGINNER_MISSION_STATUS:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBeginnerMissionStatus(agmCmd.getBeginnerMissionStatusCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_START_APP:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkStartApp(agmCmd.getCommandArray());
                        }
                    });
                    break;
                // Login success and register success both call sdkAuthSuccess with the full
                // command array, so the receiver cannot tell them apart by method.
                case MESSAGE_SDK_LOGIN_SUCCEED:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_REGISTER_SUCCEED:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkAuthSuccess(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGIN:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogin(agmCmd.getLoginCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_LOGOUT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLogout(agmCmd.getLogoutCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_USER_CENTER:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkUserCenter(agmCmd.getUserCenterCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CHANGE_ACCOUNT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkChangeAccount(agmCmd.getsSwitchAccountCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_SET_TOOLBOX:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkSetToolBox(agmCmd.getSetFloatViewCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_PAYMENT:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkPayment(agmCmd.getPurchaseCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_CUSTOMER_SERVICE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkCustomerService(agmCmd.getCustomerServiceCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_EXIT_APP:
                    // When AGMBase.isUseSDKExitMethod is set, exit is left to the SDK; otherwise
                    // the engine's own exit script is run.
                    if (AGMBase.isUseSDKExitMethod) {
                        EglsBase.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                AGMHelper.getInstance().getLibInterface().sdkExitApp(agmCmd.getCommandArray());
                            }
                        });
                    } else {
                        EglsBase.gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The exit script name is taken from index 2 only when present;
                                // with a shorter array the value already stored in
                                // AGMBase.exitScript from an earlier command is used.
                                if (agmCmd.getCommandArray().length > 2)
                                    AGMBase.exitScript = agmCmd.getCommandArray()[2];
                                // An empty script name is normalised to "" and nothing runs;
                                // otherwise the script is run with the argument "0".
                                if (FormatUtil.isEmpty(AGMBase.exitScript)) {
                                    AGMBase.exitScript = "";
                                } else {
                                    AGMHelper.getInstance().runScripts(AGMBase.exitScript, "0");
                                }
                            }
                        });
                    }
                    break;
                case MESSAGE_SDK_BACK_LOGIN:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkBackLogin(agmCmd.getCommandArray());
                        }
                    });
                    break;
                case MESSAGE_SDK_SHARE:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkShare(agmCmd.getSDKShareCmd());
                        }
                    });
                    break;
                case MESSAGE_SDK_SAVE_SCREENSHOTS:
                    //保存截图
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Index 1 is the image file path. A failed save is only logged, and
                            // the engine is not told.
                            if (agmCmd.getCommandArray()[1] != null) {
                                String imageFilePath = agmCmd.getCommandArray()[1];
                                if (!ImageUtil.saveGallery(imageFilePath)) {
                                    AGMTester.printDebug("保存截图失败!!!");
                                }
                            }
                        }
                    });
                    break;
                case MESSAGE_REQUEST_WECHAT_SHARE:
                    //请求微信分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeChatShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_WEIBO_SHARE:
                    //请求微博分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkWeiBoShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_QQ_SHARE:
                    //请求QQ分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkQQShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_FACEBOOK_SHARE:
                    //请求Facebook分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkFacebookShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_LINE_SHARE:
                    //请求Line分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkLINEShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_REQUEST_NAVERCAFE_SHARE:
                    //请求NaverCafe分享
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().getLibInterface().sdkNaverCafeShare(agmCmd.getShareCmd());
                        }
                    });
                    break;
                case MESSAGE_OPEN_URL:
                    // Index 1 is the URL. When index 2 exists and parses as true, the URL is
                    // decoded from UTF-8 percent-encoding first, so "a%20b" becomes "a b".
                    // Boolean.parseBoolean returns true only for "true" in any letter case, so any
                    // other value leaves the URL as sent.
                    if (agmCmd.getCommandArray().length >= 2) {
                        String strUrl = agmCmd.getCommandArray()[1];

                        if (agmCmd.getCommandArray().length >= 3) {
                            boolean isUrlEncode = Boolean.parseBoolean(agmCmd.getCommandArray()[2]);
                            if (isUrlEncode) {
                                strUrl = URLDecoder.decode(strUrl, "UTF-8");
                            }
                        }

                        AGMSystem.openURL(strUrl);
                    }
                    break;
                case MESSAGE_UPDATEAPK:
                    if (agmCmd.getCommandArray().length >= 2) {
                        AGMSystem.updateApk(agmCmd.getCommandArray()[1]);
                    }
                    break;
                case MESSAGE_RESTART_APK:
                    AGMHelper.getInstance().restartApp();
                    break;
                case MESSAGE_EXIT:
                    AGMHelper.getInstance().getLibInterface().exit();
                    break;
                case MESSAGE_GET_RES_PATH:
                    // Answers synchronously through nativeSendResult with the external file
                    // directory plus a trailing separator, so the engine can append file names
                    // directly.
                    AGMNativeHelper.nativeSendResult(EglsBase.externalFileDir + File.separator);
                    break;
                case MESSAGE_HTTPS_GET_DATA:
                    break;
                case MESSAGE_VIDEO_PLAY_OLD:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().playVideoOld(agmCmd.getCommandArray());
                        }
                    });

                    break;
                case MESSAGE_START_RECORD:
                    // Recording start and stop run on the calling thread, not the UI thread.
                    mAudioRecoder.start();
                    break;
                case MESSAGE_STOP_RECORD:
                    mAudioRecoder.stop();
                    break;
                case MESSAGE_CHECK_DEVICE_PERMISSION: //检查权限
                    // Arguments: index 1 is the script to call back, index 2 an integer index into
                    // AGMBase.scriptPermissonName, and index 3 whether to ask the user when the
                    // permission is missing. They are stored before the request so the callback
                    // can read them.
                    callbackScriptName = agmCmd.getCommandArray()[1]; //回调脚本
                    permissionCode = Integer.parseInt(agmCmd.getCommandArray()[2]); //权限号
                    // The permission code must be a valid index into scriptPermissonName; an
                    // out-of-range code throws and is caught by the outer handler, and then no
                    // answer is sent.
                    final String permissionName = AGMBase.scriptPermissonName[permissionCode]; // android权限名字
                    final boolean isRequest = Boolean.parseBoolean(agmCmd.getCommandArray()[3]);//没权限时是否申请授权

                    // With a request, the answer arrives later through mOnPermissionCallback;
                    // without one, the current state is checked and reported at once.
                    if (isRequest) {
                        PermissionUtil.request(EglsBase.gameActivity, permissionName, true, false, mOnPermissionCallback);
                    } else {
                        int ret = PermissionUtil.check(EglsBase.gameActivity, permissionName);
                        // Reports true only when the check returns
                        // PackageManager.PERMISSION_GRANTED, in the same "code|result" form as the
                        // callback uses.
                        AGMHelper.getInstance().runScripts(callbackScriptName, permissionCode + "|" + (ret == PackageManager.PERMISSION_GRANTED)); //有权限
                    }
                    break;
                // ACTION_DIAL opens the dialer with the number filled in from index 1; it does not
                // place the call, so no call permission is needed. An empty number does nothing.
                case 151://MESSAGE_MAKE_PHONE_CALL
                    String phoneNumber = agmCmd.getCommandArray()[1];
                    if (!TextUtils.isEmpty(phoneNumber)) {
                        try {
                            // 系统默认的action，用来打开默认的电话界面
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            // 需要拨打的号码
                            intent.setData(Uri.parse("tel:" + phoneNumber));
                            // A failure to start the activity, such as when no dialer is
                            // installed, is caught and printed here, so the command ends quietly.
                            EglsBase.gameActivity.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case MESSAGE_VIDEO_PLAY:
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().playVideo(agmCmd.getCommandArray());
                        }
                    });
                    break;
                // The address is read from index 2 and URL-decoded from UTF-8, and index 1 is not
                // used. The subject comes from index 3 only when the command has more than three
                // elements, and defaults to "".
                case 152: //MESSAGE_OPEN_EMAIL_APP

                    String newEmail = agmCmd.getCommandArray()[2];
                    newEmail = URLDecoder.decode(newEmail, "UTF-8");

                    String subject = "";
                    // getCommandSize is used here instead of the array length; the subject read
                    // relies on the two agreeing.
                    if(agmCmd.getCommandSize() > 3) {
                        subject = agmCmd.getCommandArray()[3];
                        if (TextUtils.isEmpty(subject)) {
                            subject = "";
                        }
                    }

                    if (!TextUtils.isEmpty(newEmail)) {
                        try {
                            // 系统默认的action，用来打开默认的邮箱
                            Intent email = new Intent(Intent.ACTION_SENDTO);
                            // 收件地址
                            email.setData(Uri.parse("mailto:" + newEmail));
                            // 邮件标题
                            email.putExtra(Intent.EXTRA_SUBJECT, subject);
                            // ACTION_SENDTO with a mailto: URI limits the chooser to email apps.
                            // An empty decoded address skips the launch, and a launch failure is
                            // caught and printed.
                            EglsBase.gameActivity.startActivity(email);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;

                // Needs more than three elements. Index 1 selects the mode: 0 means one vibration
                // with a duration at index 2 and an amplitude at index 3, and 1 means a pattern.
                // Any other mode does nothing.
                case 142:
                    if (agmCmd.getCommandArray().length > 3) {
                        int type = Integer.parseInt(agmCmd.getCommandArray()[1]);
                        // In mode 0 the duration is parsed as an int and widened to long, so a
                        // value beyond the int range throws rather than being accepted.
                        if (type == 0) {
                            // single vibrate
                            long time = Integer.parseInt(agmCmd.getCommandArray()[2]);
                            int amp = Integer.parseInt(agmCmd.getCommandArray()[3]);
                            AppUtil.vibrate(time, amp);
                        } else if (type == 1) {
                            // pattern vibrate
                            String times = agmCmd.getCommandArray()[2];
                            // In mode 1, index 2 and index 3 are '|'-separated lists of timings
                            // and amplitudes. For example, "100|200|300" becomes {100, 200, 300}.
                            // The two lists are passed as parsed, without checking that their
                            // lengths match.
                            String[] timeParts = times.split("\\|");
                            long[] timings = new long[timeParts.length];
                            for (int i = 0; i < timings.length; i++) {
                                timings[i] = Long.parseLong(timeParts[i]);
                            }

                            String amps = agmCmd.getCommandArray()[3];
                            String[] ampParts = amps.split("\\|");
                            int[] amplitudes = new int[ampParts.length];
                            for (int i = 0; i < amplitudes.length; i++) {
                                amplitudes[i] = Integer.parseInt(ampParts[i]);
                            }

                            // The repeat index defaults to -1 and is replaced by index 4 when the
                            // command carries one.
                            int repeats = -1;
                            if (agmCmd.getCommandArray().length > 4)
                                repeats = Integer.parseInt(agmCmd.getCommandArray()[4]);
                            AppUtil.vibrate(timings, amplitudes, repeats);
                        }
                    }
                    break;
                case MESSAGE_GET_APK_OBB_INFO:
                    // Passes index 1 to the obb check only when the array exists and has that
                    // element; otherwise the command is ignored.
                    if (agmCmd.getCommandArray() != null && agmCmd.getCommandArray().length > 1) {
                        AGMObbHelper.getInstance().checkObb(agmCmd.getCommandArray()[1]);
                    }
                    break;
                case 2006://MESSAGE_SYS_SHARE
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMHelper.getInstance().requestSystemShare(agmCmd.getSystemShareCmd());
                        }
                    });
                    break;
                case 1041://MESSAGE_GET_RUNNING_APP_INFO
                    String runningAppInfo = AGMSystem.getRunningAppInfo(EglsBase.gameActivity);
                    // The only difference between the two game types is the default callback name
                    // used when no script is given at index 1. In both, replaceAll("\\s*", "")
                    // removes every whitespace character, so "a b\n" becomes "ab".
                    if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                        if ((agmCmd.getCommandArray() != null) && (agmCmd.getCommandArray().length > 1)) {
                            String fun_name = agmCmd.getCommandArray()[1];
                            //获取当前运行的应用程序信息
                            AGMHelper.getInstance().runScripts(fun_name, runningAppInfo.replaceAll("\\s*", ""));
                        } else {
                            //获取当前运行的应用程序信息
                            AGMHelper.getInstance().runScripts("game_getRunningApkName", runningAppInfo.replaceAll("\\s*", ""));
                        }
                    } else {
                        if ((agmCmd.getCommandArray() != null) && (agmCmd.getCommandArray().length > 1)) {
                            String fun_name = agmCmd.getCommandArray()[1];
                            //获取当前运行的应用程序信息
                            AGMHelper.getInstance().runScripts(fun_name, runningAppInfo.replaceAll("\\s*", ""));
                        } else {
                            //获取当前运行的应用程序信息
                            AGMHelper.getInstance().runScripts("Platform_getRunningAppCallBack", runningAppInfo.replaceAll("\\s*", ""));
                        }
                    }

                    break;
                case 121://MESSAGE_GETMEMORYTHREAD
                    break;
                case 1042://MESSAGE_GET_INSTALLED_APP_INFO
                    // Nothing is sent back unless index 1 names the script to call; there is no
                    // default callback for installed apps.
                    String installedAppInfo = AGMSystem.getInstalledAppInfo(EglsBase.gameActivity, true);

                    if ((agmCmd.getCommandArray() != null) && (agmCmd.getCommandArray().length > 1)) {
                        String fun_name = agmCmd.getCommandArray()[1];
                        //获取当前安装的应用程序名
                        AGMHelper.getInstance().runScripts(fun_name, installedAppInfo.replaceAll("\\s*", ""));
                    }
                    break;
                case 1043://MESSAGE_GET_APK_LABEL_NAME
                    if ((agmCmd.getCommandArray() != null) && (agmCmd.getCommandArray().length > 2)) {
                        final String labelName = AGMSystem.getInstalledAppLabel(EglsBase.gameActivity, agmCmd.getCommandArray()[2]);
                        // Index 1 is the callback script and index 2 the package. The result is
                        // "package@label" with all whitespace removed, so a label "My App" is sent
                        // as "MyApp".
                        AGMHelper.getInstance().runScripts(agmCmd.getCommandArray()[1], (agmCmd.getCommandArray()[2] + "@" + labelName).replaceAll("\\s*", ""));
                    }
                    break;
                // The notification ids 55, 56, 5501 and 5502 are accepted with empty bodies.
                case 55://MESSAGE_NOTIFY_OPEN
                    break;
                case 56://MESSAGE_NOTIFY_CLOSE
                    break;
                case 5501: //添加本地通知
                    break;
                case 5502://清除本地通知
                    break;
                case 300://MESSAGE_SHOW_INPUT
                    AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_INPUT:begin");
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Every element from index 1 to length-3 forms the text, joined with
                            // '@', and the last two elements are the input type and maximum
                            // length. With six elements (indices 0 to 5) the loop runs for i = 0
                            // and 1, giving "a1@a2@", then a3 is appended, type = a4, and len =
                            // a5.
                            String text = "";
                            for (int i = 0; i < agmCmd.getCommandArray().length - 4; i++) {
                                text += agmCmd.getCommandArray()[i + 1] + "@";
                            }
                            // The parse and the element reads run on the UI thread inside the
                            // Runnable, so a short array or bad number fails there and is not
                            // caught by handleMessage's try.
                            text += agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 3];
                            int type = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 2]);
                            int len = Integer.parseInt(agmCmd.getCommandArray()[agmCmd.getCommandArray().length - 1]);
                            AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_INPUT:type==" + type);
                            AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_INPUT:text==" + text);
                            AGMFloateInput.getInstance().open(EglsBase.gameActivity, text, type, len);
                        }
                    });
                    break;
                case 301://MESSAGE_CLOSE_INPUT
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AGMFloateInput.getInstance().close(EglsBase.gameActivity);
                        }
                    });
                    break;
                case 303://MESSAGE_SHOW_ECODE_INPUT
                    AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_ECODE_INPUT:begin...");
                    EglsBase.gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This form needs at least four elements. Index 1 is percent-encoded
                            // text decoded from UTF-8, and indices 2 and 3 are the input type and
                            // content length. A shorter command only prints an error.
                            if (agmCmd.getCommandArray().length >= 4) {
                                String text = "";
                                try {
                                    // If decoding fails, the text stays "" and the input still
                                    // opens with the parsed type and length.
                                    text = URLDecoder.decode(agmCmd.getCommandArray()[1], "UTF-8");
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                                int inputType = Integer.parseInt(agmCmd.getCommandArray()[2]);
                                int contentLength = Integer.parseInt(agmCmd.getCommandArray()[3]);
                                AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_ECODE_INPUT:inputType==" + inputType);
                                AGMTester.printDebug("AGMNativeHandler handleMessage -> MESSAGE_SHOW_ECODE_INPUT:text==" + text);

                                AGMFloateInput.getInstance().open(EglsBase.gameActivity, text, inputType, contentLength);
                            } else {
                                System.out.println("show input error");
                            }
                        }
                    });
                    break;
                case MESSAGE_NET_CONN_CHANGE:
                    // Reads the active network on the calling thread and records it in the static
                    // AGMBase status flags, which are reset to false first so no earlier state
                    // survives.
                    ConnectivityManager mConnManager = (ConnectivityManager) EglsBase.gameActivity
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
                    AGMBase.STATUS_CONNECTION = false;
                    AGMBase.STATUS_WIFI = false;
                    AGMBase.STATUS_MOBILE = false;
                    //获取网络链接状态对象
                    NetworkInfo mNetInfo = mConnManager.getActiveNetworkInfo();
                    // Only Wi-Fi and mobile networks count as connected. Any other active type
                    // leaves all three flags false, and is then reported as "none" below.
                    if (mNetInfo != null) { //网络链接状态对象是否为空
                        if (mNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {//是否是wifi网络
                            AGMBase.STATUS_CONNECTION = true;
                            AGMBase.STATUS_WIFI = true;
                        } else if (mNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {//是否是移动网络
                            AGMBase.STATUS_CONNECTION = true;
                            AGMBase.STATUS_MOBILE = true;
                        }
                    } else {
                        AGMBase.STATUS_CONNECTION = false;// 无网络
                        AGMBase.STATUS_WIFI = false;
                        AGMBase.STATUS_MOBILE = false;
                    }
                    AGMTester.printDebug("STATUS_CONNECTION : " + AGMBase.STATUS_CONNECTION);
                    AGMTester.printDebug("STATUS_WIFI : " + AGMBase.STATUS_WIFI);
                    AGMTester.printDebug("STATUS_MOBILE : " + AGMBase.STATUS_MOBILE);

                    // Writes two cache keys: netState is "wifi", "mobile" or "none", and wifi is
                    // "true" only for Wi-Fi. Both keys are set before the upload so the engine
                    // sees them together.
                    if (AGMBase.STATUS_CONNECTION) {
                        if (AGMBase.STATUS_WIFI) {// WIFI网络
                            AGMNativeHelper.setNativeCache("netState", "wifi");
                            AGMNativeHelper.setNativeCache("wifi", "true");
                        } else if (AGMBase.STATUS_MOBILE) {// 移动网络
                            AGMNativeHelper.setNativeCache("netState", "mobile");
                            AGMNativeHelper.setNativeCache("wifi", "false");

                        }
                    } else {
                        // 无网络
                        AGMNativeHelper.setNativeCache("netState", "none");
                        AGMNativeHelper.setNativeCache("wifi", "false");

                    }
                    // The cache is uploaded before the lib interface is told of the change, so the
                    // engine side already holds the new state when netConnChange runs.
                    AGMNativeHelper.uploadNativeCache();
                    AGMHelper.getInstance().getLibInterface().netConnChange(agmCmd.getCommandArray());
                    break;
                case MESSAGE_SET_GYRO:
                    // "true" in any letter case starts sensor events, and any other value at index
                    // 1 stops them.
                    boolean isEnable = Boolean.parseBoolean(agmCmd.getCommandArray()[1]);
                    if (isEnable) {
                        EglsBase.startSensorEvent();
                    } else {
                        EglsBase.stopSensorEvent();
                    }
                    break;
                // Any id without a case, including 103, 102, 110, 120 and 151's neighbour 150 when
                // it is sent under another id, is only logged.
                default:
                    AGMTester.printDebug("other commandId:" + agmCmd.getCommandId());
                    break;
            }
        } catch (Exception e) {
            // Printing the stack trace is the only failure report; the engine receives no result
            // for a command that threw.
            e.printStackTrace();
        }
    }
}
