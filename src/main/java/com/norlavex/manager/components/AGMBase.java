/*
 * Holds process-wide settings for the AGM components as static fields: system UI flag values,
 * network status flags, the game type, callback script names, the game locale enum and broadcast
 * codes. init fills the game type and the two exit options from the app's manifest metadata and
 * checks the OBB state, so EglsBase.gameActivity must be set before it runs. loadPropData switches
 * debug logging and performance monitoring from the SDK properties. loadRootResProp copies the
 * role, game, locale and notification host strings from the property objects. Other components
 * read these fields directly; for example, the gyroscope float window checks isEnableMonitor.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.view.View;

import com.norlavex.manager.bean.AGMPropGame;
import com.norlavex.manager.bean.AGMPropUser;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;

public class AGMBase {

    /*ActionBar 状态*/
    public static final int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = 0x00000004;
    public static final int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = 0x00000002;
    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = 0x00000800;
    public static final int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKYE = 0x00001000;
    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 0x00000400;
    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 0x00000200;
    public static final int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = 0x00000100;

    /**
     * Set from the OpenGodModeForWarrior property by loadPropData, together with the tester print
     * switch and the native "log" cache entry.
     */
    public static boolean isEnablePrintLog = false;
    /**
     * Gates the gyroscope float window; loadPropData only ever sets it to true, so a false
     * property leaves an earlier true in place.
     */
    public static boolean isEnableMonitor = false;

    /**
     * 脚本权限名称
     */
    public static final String[] scriptPermissonName = {"",
            Manifest.permission.RECORD_AUDIO,
    };

    public static boolean STATUS_WIFI = false; // wifi 网络状态
    public static boolean STATUS_MOBILE = false; // 3G 4G 4G+ 网络状态
    public static boolean STATUS_CONNECTION = false; // 网络状态

    /*游戏类型*/
    public static final int TYPE_GAME_NORMAL = 0;
    public static final int TYPE_GAME_ARMED_WARRIORS = 1; // 枪战
    public static final int TYPE_GAME_MOBA = 2; // moba

    /**
     * Starts as the normal type and is overwritten by init from the game_type metadata value.
     */
    public static int gameType = TYPE_GAME_NORMAL;

    /**
     * 性能监控广播地址
     */
    public static final String ACTION_RECEIVER_WATCHER_LOG = "com.norlavex.agm.ACTION_RECEIVER_WATCHER_LOG";

    /**
     * Key looked up in EglsBase.sysPropData to decide whether isEnableMonitor is switched on.
     */
    public static final String PROP_NAME_MONITOR = "OpenGodModeForMagician";

    /**
     * 是否使用 sdk 退出游戏方法
     * <p>true:使用 sdk 退出游戏方法</p>
     * <p>false:使用 游戏 退出游戏方法</p>
     */
    public static boolean isUseSDKExitMethod = false;

    /**
     * 自行设置的启动,加载页面
     */
    public static int bgImageId = 0;

    /**
     * roleId, gameId, locale and notifiactionHost stay empty until loadRootResProp copies values
     * into them.
     */
    public static String roleId = "";

    public static String gameId = "";

    public static String locale = "";

    public static String messageSign = "";

    public static String notifiactionHost = "";

    /**
     * 渠道登陆回调脚本
     */
    public static String loginCallbackScript = "Channel_login_callback";

    /**
     * 渠道登出回调脚本
     */
    public static String logoutCallbackScript = "Channel_logout_callback";

    /**
     * 视频回调脚本
     */
    public static String videoCallbackScript = "";

    /**
     * 分享回调脚本
     */
    public static String shareCallbackScript = "";

    /**
     * 设备操作（回调截屏等）脚本
     */
    public static String operationCallbackScript = "Device_operation_callback";

    /**
     * 退出指令脚本
     */
    public static String exitScript = "";

    /**
     * 是否使用原生退出方法
     */
    public static boolean isUseNativeStop = false;

    /**
     * 全屏
     */
    public static final int VISIBILITY_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
            View.SYSTEM_UI_FLAG_FULLSCREEN |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_IMMERSIVE |
            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * 游戏语言
     */
    public enum AGMGameLocale {
        /*使用宿主系统默认语言*/
        def,
        /*中国简体中文*/
        zh_CN,
        en_US,
        /*中国台湾繁体中文*/
        zh_TW,
        /*韩国*/
        ko_KR,
        /*日本*/
        ja_JP,
        en_GB,
        /*俄罗斯*/
        ru_RU,
        /*德国*/
        de_DE,
        /*阿拉伯联合酋长国*/
        ar_AE,
        /*法语*/
        fr_FR,
        /*巴西葡萄牙语*/
        pt_BR,
        /*泰语*/
        th_TH,
        /*伊拉克*/
        ar_IQ,
        /*印尼语*/
        id_ID,
        /*越南语*/
        vi_VN
    }

    // 请求开始广播码
    public static final int CODE_REQUEST_START_NOTIFY = 1;
    // 请求结束广播码
    public static final int CODE_REQUEST_END_NOTIFY = 2;
    // 请操作截屏广播码
    public static final int CODE_OPERATION_SCREEN_SHOT = 0;

    /**
     * Each metadata read falls back to its default when the key is absent: the normal game type,
     * and false for both exit flags.
     */
    public static void init() {
        // 游戏类型
        AGMBase.gameType = AppUtil.getAppMeta(EglsBase.gameActivity).getInt("game_type", AGMBase.TYPE_GAME_NORMAL);
        AGMBase.isUseSDKExitMethod = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("use_sdk_exit_method", false);
        AGMBase.isUseNativeStop = AppUtil.getAppMeta(EglsBase.gameActivity).getBoolean("is_use_native_stop", false);

        // 初始化 OBB
        AGMObbHelper.getInstance().checkState(EglsBase.gameActivity);
    }

    /**
     * 读取 sdk 以及 游戏 prop 文件内容
     */
    public static void loadPropData() {
        // With no SDK properties loaded the whole block is skipped, and the logging and monitor
        // flags keep whatever values they already have.
        if (EglsBase.sysPropData != null && EglsBase.sysPropData.size() > 0) {
            try {
                // 调试模式, 默认 false
                boolean isEnablePrint = Boolean.parseBoolean(EglsBase.sysPropData.get("OpenGodModeForWarrior"));
                // Boolean.parseBoolean yields true only for "true" in any letter case; a missing
                // key gives null and therefore false, which turns logging off.
                if (isEnablePrint) {
                    AGMBase.isEnablePrintLog = true;
                    AGMTester.setPrint(true);
                    // The same switch is written into the native cache, so the native side sees
                    // the same logging setting.
                    AGMNativeHelper.setNativeCache("log", "true");
                } else {
                    AGMBase.isEnablePrintLog = false;
                    AGMTester.setPrint(false);
                    AGMNativeHelper.setNativeCache("log", "false");
                }

                // 性能监控模式, 默认 false
                if (Boolean.parseBoolean(EglsBase.sysPropData.get(AGMBase.PROP_NAME_MONITOR))) {
                    AGMBase.isEnableMonitor = true;
                }

            } catch (Exception e) {
                // A failure in this block is only printed, and any flag not yet updated keeps its
                // earlier value.
                e.printStackTrace();
            }
        }

        // 游戏传递内容
        if (EglsBase.gamePropData != null && EglsBase.gamePropData.size() > 0) {

        }
    }

    /**
     * 加载游戏与用户属性参数
     */
    public static void loadRootResProp() {
        // Each call builds property objects through Create and overwrites the four static strings
        // with their current values.
        AGMPropGame mAgmGameProp = AGMPropGame.Create();
        AGMPropUser mAgmPropUser = AGMPropUser.Create();

        AGMBase.roleId = mAgmPropUser.getRoleIdStr();
        AGMBase.gameId = mAgmGameProp.getGameSignStr();
        AGMBase.locale = mAgmPropUser.getLanguageStr();
        AGMBase.notifiactionHost = mAgmGameProp.getNotifyUrlStr();
    }
}
