/*
 * Collects static, process-wide state about the host game, device and SDK setup, and exposes it
 * through public static fields that other code reads directly. The expected call order is
 * prepare(activity), then init(...), then loadPropFiles(). prepare stores the game Activity, reads
 * manifest metadata and device figures, and builds the gyroscope listener. init needs that
 * Activity to fill locale, app identity and SDK strings and to attach a layout listener. It then
 * reports readiness through OnEglsBaseListener, or starts EglsPermissionActivity on a first run.
 * loadPropFiles relies on the maps and package name from init to read two property files into
 * memory.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.view.ViewTreeObserver;

import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.DeviceUtil;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;
import com.norlavex.support.utils.LogUtil;
import com.norlavex.support.utils.ResUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 工具类
 */
public class EglsBase {
    // 当前游戏包名
    public static String packageName = null;
    // 当前游戏名称
    public static String labelName = null;
    // 当前游戏ICON资源
    public static Drawable appIconDrawable = null;

    // 当前游戏主Activity
    public static Activity gameActivity = null;

    /**
     * Filled by initResLocal as language + "_" + country, for example "en_US"; stays "" until init
     * runs.
     */
    public static String localName = ""; // 系统语言地区编码
    public static String language = ""; // 系统语言
    public static String country = ""; // 系统地区

    /**
     * Physical sizes are set once in prepare; the display sizes are overwritten by the global
     * layout listener every time the visible frame is measured.
     */
    public static int devicePhysicalWidth = 0; // 设备物理宽度
    public static int devicePhysicalHeight = 0;// 设备物理高度
    public static int deviceDisplayWidth = 0; // 设备显示宽度
    public static int deviceDisplayHeight = 0;// 设备显示高度
    /**
     * Captured once in prepare from the Configuration; nothing shown here refreshes it on
     * rotation. Both the virtual bar choice and the gyroscope axis mapping depend on it.
     */
    public static int deviceOrientation = 0; // 设备屏幕方向
    public static int deviceVirtualBarSize = 0; // 设备虚拟导航栏尺寸

    public static String deviceModel = "";// 设备型号
    public static String deviceVersion = "";// 设备系统版本
    public static String deviceBrand = ""; // 设备品牌
    /**
     * Memory and storage figures are stored exactly as DeviceUtil returns them, so their units are
     * defined there.
     */
    public static float deviceAvailableRAM = 0; // 设备可用运行内存
    public static float deviceTotalRAM = 0; // 设备总运行内存
    public static float deviceAvailableROM = 0; // 设备可用存储内存
    public static float deviceTotalROM = 0; // 设备总存储内存
    public static float deviceAvailableSD = 0; // 设备可用SD卡容量
    public static float deviceTotalSD = 0; // 设备总SD卡容量
    public static String deviceCoreModel = ""; // 设备主CPU型号
    public static int deviceCoreNum = 0; // 设备CPU核心数量
    public static String deviceCPUMaxFreq = "";// 设备CPU最大频率
    public static String deviceGPUMaxFreq = "";// 设备GPU最大频率
    public static String deviceIPv4 = "";

    // EGLS 相关数据
    public static String eglsAppId = null;

    /**
     * Compared against fixed codes 1 to 10 by the isXxPublishment checks below; 0, the value
     * before prepare runs, matches none of them.
     */
    public static int eglsPublishmentArea = 0;
    public static int eglsPlatformServer = 0;

    /**
     * prepare reads this from the EGLS_PAY_CHANNEL metadata and stores -1 when the entry is
     * absent, a value that none of the isXxPay checks matches.
     */
    public static int eglsPayChannel = 0;

    // EGLS SDK相关数据
    public static String sdkName = null;
    public static String sdkVersion = null;

    /**
     * Only ever raised by init, so it holds the largest mode passed to any call.
     */
    public static int sdkMode = 0;

    /**
     * init only ever sets these to true and never clears them, so flags from successive init calls
     * accumulate.
     */
    public static boolean isIncludeAGM = false;
    public static boolean isIncludeAGS = false;
    public static boolean isIncludeAGP = false;

    /**
     * Set by the first init; later init calls skip all setup and go straight to onInitOK.
     */
    public static boolean isInitOK = false;

    /**
     * All three stay null until prepare runs. mSensor is also null when the device reports no
     * gyroscope, and startSensorEvent checks for that.
     */
    private static SensorManager mSensorManager;
    private static Sensor mSensor;
    private static SensorEventListener mSensorEventListener;

    // 系统相关数据
    public static boolean isLoadPropFile = false;
    /**
     * Filled by initDir, which only loadPropFiles calls; until then they remain "".
     */
    public static String sdRootDir = "";
    public static String externalFileDir = "";
    public static String externalCacheDir = "";
    public static String internalFileDir = "";
    public static String internalCacheDir = "";

    /**
     * The maps are created in init and filled by loadPropFiles, so init must run first or the
     * loader receives null maps.
     */
    public static File sysPropFile;
    public static File gamePropFile;
    public static HashMap<String, String> sysPropData;
    public static HashMap<String, String> gamePropData;

    // CPU相关数据
    public static String soType = null;

    // 初始化回调
    public static OnEglsBaseListener onEglsBaseListener;

    // 运行时所需权限内容
    public static String permissionContent = "";
    public static String[] deviceABIS;

    /**
     * 初始化摸块
     *
     * @param onEglsBaseListener 回调接口
     */
    public static void init(int sdkMode, OnEglsBaseListener onEglsBaseListener) {
        // Requires prepare to have set gameActivity, because the first-time branch dereferences it
        // with no null check.
        LogUtil.debug("EglsBase -> init()");

        // 确定要用哪个EGLS模块
        switch (sdkMode) {
            // Values outside 0 to 3 leave every flag unchanged, though they still take part in the
            // maximum check below.
            case 0:
                isIncludeAGM = true;
                isIncludeAGS = true;
                isIncludeAGP = true;
                break;
            case 1:
                isIncludeAGM = true;
                break;
            case 2:
                isIncludeAGS = true;
                break;
            case 3:
                isIncludeAGS = true;
                isIncludeAGP = true;
                break;
        }

        // For example, init(3) followed by init(1) leaves sdkMode at 3 and turns on all three
        // flags: 3 sets AGS and AGP, and 1 adds AGM.
        if (sdkMode > EglsBase.sdkMode) {
            EglsBase.sdkMode = sdkMode;
        }

        // The listener is replaced on every call, so onInitOK goes to whichever listener was
        // passed last.
        EglsBase.onEglsBaseListener = onEglsBaseListener;

        // 第一次需要初始化的模块
        if(!isInitOK) {
            // 语言环境信息
            initResLocal(gameActivity);

            // 重要数据
            AppUtil.setFirstRun(gameActivity);
            packageName = gameActivity.getPackageName();
            labelName = gameActivity.getPackageManager().getApplicationLabel(gameActivity.getApplicationInfo()).toString();
            appIconDrawable = gameActivity.getPackageManager().getApplicationIcon(gameActivity.getApplicationInfo());
            sysPropData = new HashMap<String, String>();
            gamePropData = new HashMap<String, String>();

            try {
                // If the value is stored as a number, the string lookup comes back empty and the
                // integer lookup is used instead: an int 1234 becomes "1234". A missing entry
                // becomes "0", and any exception, such as null metadata, becomes "unknown".
                eglsAppId = AppUtil.getAppMeta(gameActivity).getString("EGLS_APP_ID", "");
                if (FormatUtil.isEmpty(eglsAppId)) {
                    eglsAppId = "" + AppUtil.getAppMeta(gameActivity).getInt("EGLS_APP_ID", 0);
                }
            } catch (Exception e) {
                eglsAppId = "unknown";
            }

            try {
                // When the resource lookup throws, for example because the string is absent, the
                // hard-coded name is used instead.
                sdkName = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_name"));
            } catch (Exception e) {
                sdkName = "EGLS Android Game SDK";
            }

            try {
                sdkVersion = gameActivity.getString(ResUtil.getStringId(gameActivity, "channel_sdk_version"));
            } catch (Exception e) {
                sdkVersion = "4.6.14";
            }

            // 初始化屏幕事件监听
            gameActivity.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs on every layout pass. The visible frame leaves out system bars and the
                    // keyboard: a frame from left 0 to right 1080 and top 0 to bottom 2000 gives a
                    // display size of 1080x2000. The decor view size is sent alongside it for
                    // comparison.
                    Rect rect = new Rect();
                    gameActivity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                    int displayWidth = rect.right - rect.left;
                    int displayHeight = rect.bottom - rect.top;
                    int rootWidth = gameActivity.getWindow().getDecorView().getWidth();
                    int rootHeight = gameActivity.getWindow().getDecorView().getHeight();

                    Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
                    intent.putExtra("windowRootWidth", rootWidth);
                    intent.putExtra("windowRootHeight", rootHeight);
                    intent.putExtra("windowDisplayWidth", displayWidth);
                    intent.putExtra("windowDisplayHeight", displayHeight);

                    // Receivers of the broadcast and readers of these fields see the same values,
                    // because both are set in the same callback.
                    deviceDisplayWidth = displayWidth;
                    deviceDisplayHeight = displayHeight;

                    gameActivity.sendBroadcast(intent);
                }
            });

            // Set before the listener is notified, so an init call made from inside onInitOK takes
            // the already-initialised branch instead of repeating setup.
            isInitOK = true;

            // AppUtil.setFirstRun was called earlier in this same branch, so this check reads
            // state that call prepared.
            if (AppUtil.isFirstRun(gameActivity)) {
                int targetSdkVersion = gameActivity.getApplicationInfo().targetSdkVersion;
                int currentSdkVersion = Build.VERSION.SDK_INT;

                //startPermissionActivity
                if (targetSdkVersion >= Build.VERSION_CODES.M && currentSdkVersion >= Build.VERSION_CODES.M) {
                    // Runtime permissions only apply when both the target SDK and the running OS
                    // are at API 23 or above. On this path onInitOK is not called here; the
                    // listener stays in the static field, where other code can reach it.
                    Intent intent = new Intent(gameActivity, EglsPermissionActivity.class);
                    gameActivity.startActivity(intent);

                } else {
                    if (EglsBase.onEglsBaseListener != null) {
                        EglsBase.onEglsBaseListener.onInitOK();
                    }
                }
            } else {
                if (EglsBase.onEglsBaseListener != null) {
                    EglsBase.onEglsBaseListener.onInitOK();
                }
            }
        }else {
            if (EglsBase.onEglsBaseListener != null) {
                EglsBase.onEglsBaseListener.onInitOK();
            }
        }
    }

    /**
     * 初始化目录
     */
    private static void initDir() {
        // When external storage is not mounted, sdRootDir is "", and every path built from it
        // below starts directly at "/".
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            sdRootDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            sdRootDir = "";
        }

        // Built from a string rather than asked from the Context. For example, package
        // com.example.game on a mounted card gives <sdRoot>/Android/data/com.example.game/files.
        externalFileDir = sdRootDir + File.separator + "Android" + File.separator + "data" + File.separator + packageName + File.separator + "files";
        // 外部存储不可用时为null
        File externalCache = gameActivity.getApplicationContext().getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable, so "" is stored
        // instead.
        externalCacheDir = externalCache != null ? externalCache.getAbsolutePath() : "";
        internalFileDir = gameActivity.getApplicationContext().getFilesDir().getAbsolutePath();
        internalCacheDir = gameActivity.getApplicationContext().getCacheDir().getAbsolutePath();

        LogUtil.debug("EglsBase -> initDir():sdRootDir = " + sdRootDir);
        LogUtil.debug("EglsBase -> initDir():externalFileDir = " + externalFileDir);
        LogUtil.debug("EglsBase -> initDir():externalCacheDir = " + externalCacheDir);
        LogUtil.debug("EglsBase -> initDir():internalFileDir = " + internalFileDir);
        LogUtil.debug("EglsBase -> initDir():internalCacheDir = " + internalCacheDir);
    }

    /**
     * 初始化系统语言
     *
     * @param activity
     */
    private static void initResLocal(Activity activity) {
        // Reads the process-wide configuration through the deprecated single-locale field, so only
        // the primary locale is used.
        Configuration config = activity.getApplicationContext().getResources().getConfiguration();
        language = config.locale.getLanguage().toLowerCase();
        country = config.locale.getCountry().toUpperCase();

        // 没有返回地区时，按语言补全地区
        if (FormatUtil.isEmpty(country)) {
            // Fills in a missing country only for the listed languages; any other language keeps
            // "" and produces a localName such as "de_".
            if (language.equals("en")) {
                country = "US";

            } else if (language.equals("ja")) {
                country = "JP";

            } else if (language.equals("ko")) {
                country = "KR";

            } else if (language.contains("ru")) {
                // These three use contains rather than equals, so any language code that includes
                // the letters also matches.
                country = "RU";

            } else if (language.contains("th")) {
                country = "TH";

            } else if (language.contains("vi")) {
                country = "VN";
            }
        }

        // For example, language "ja" with no country becomes "ja_JP".
        localName = language + "_" + country;

        LogUtil.debug("EglsBase -> initResLocal():language = " + language);
        LogUtil.debug("EglsBase -> initResLocal():country = " + country);
        LogUtil.debug("EglsBase -> initResLocal():localName = " + localName);
    }

    // 是否国内发布
    public static boolean isCNPublishment() {
        // Each area check in this group compares eglsPublishmentArea with the single code named in
        // its comment, so at most one of them returns true.
        boolean result = false;

        if (eglsPublishmentArea == 1) {
            result = true;
        }

        return result;
    }

    // 是否台湾发布
    public static boolean isTWPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 2) {
            result = true;
        }

        return result;
    }

    // 是否韩国发布
    public static boolean isKRPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 3) {
            result = true;
        }

        return result;
    }

    // 是否日本发布
    public static boolean isJPPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 4) {
            result = true;
        }

        return result;
    }

    // 是否美国发布
    public static boolean isUSPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 5) {
            result = true;
        }

        return result;
    }

    // 是否俄国发布
    public static boolean isRUPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 6) {
            result = true;
        }

        return result;
    }

    // 是否泰国发布
    public static boolean isTHPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 7) {
            result = true;
        }

        return result;
    }

    // 是否越南发布
    public static boolean isVNPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 8) {
            result = true;
        }

        return result;
    }

    // 是否印尼发布
    public static boolean isIDPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 9) {
            result = true;
        }

        return result;
    }

    // 是否新加坡发布
    public static boolean isSGPublishment() {
        boolean result = false;

        if (eglsPublishmentArea == 10) {
            result = true;
        }

        return result;
    }

    public static boolean isNonePay() {
        // The pay checks map codes 0 to 5 to one channel each; the -1 stored for a missing
        // metadata entry makes all of them return false.
        boolean result = false;

        if (eglsPayChannel == 0) {
            result = true;
        }

        return result;
    }

    public static boolean isEglsPay() {
        boolean result = false;

        if (eglsPayChannel == 1) {
            result = true;
        }

        return result;
    }

    public static boolean isGooglePay() {
        boolean result = false;

        if (eglsPayChannel == 2) {
            result = true;
        }

        return result;
    }

    public static boolean isMycardPay() {
        boolean result = false;

        if (eglsPayChannel == 3) {
            result = true;
        }

        return result;
    }

    public static boolean isOneStorePay() {
        boolean result = false;

        if (eglsPayChannel == 4) {
            result = true;
        }

        return result;
    }

    public static boolean isGashPay() {
        boolean result = false;

        if (eglsPayChannel == 5) {
            result = true;
        }

        return result;
    }

    /**
     * 游戏启动预处理
     */
    public static void prepare(Activity activity) {
        // Only the first Activity passed in is kept; later calls, for example after the Activity
        // is recreated, change nothing.
        if (gameActivity == null) {
            gameActivity = activity;

            eglsPublishmentArea = AppUtil.getPublishmentArea(gameActivity);
            eglsPlatformServer = AppUtil.getPlatformServer(gameActivity);
            // Read here, not in init, so the pay and area checks are already valid before init
            // runs.
            eglsPayChannel = AppUtil.getAppMeta(gameActivity).getInt("EGLS_PAY_CHANNEL", -1);

            mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            // Built here but only receives events after startSensorEvent registers it.
            mSensorEventListener = new SensorEventListener() {
                @Override
                public void onAccuracyChanged(Sensor event, int accuracy) {

                }

                @Override
                public void onSensorChanged(SensorEvent event) {
                    // Gyroscope readings are angular speeds around the device axes; values has at
                    // least three entries for this sensor type.
                    float x = event.values[0];
                    float y = event.values[1];
                    float z = event.values[2];

                    if (gameActivity != null) {
                        Intent intent = new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");

                        // Landscape passes the device X and Y through unchanged, while portrait
                        // swaps them. In any other orientation the broadcast carries only the Z
                        // value.
                        if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                            intent.putExtra("angularVelocityX", x);
                            intent.putExtra("angularVelocityY", y);
                        } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                            intent.putExtra("angularVelocityX", y);
                            intent.putExtra("angularVelocityY", x);
                        }
                        intent.putExtra("angularVelocityZ", z);

                        gameActivity.sendBroadcast(intent);
                    }
                }
            };

            // Picks which virtual bar size to store: its width in landscape, its height in
            // portrait. Otherwise it stays 0.
            deviceOrientation = gameActivity.getResources().getConfiguration().orientation;
            devicePhysicalWidth = AppUtil.getScreenWidth(gameActivity);
            devicePhysicalHeight = AppUtil.getScreenHeight(gameActivity);

            if (deviceOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                deviceVirtualBarSize = AppUtil.getVirtualBarWidth(gameActivity);
            } else if (deviceOrientation == Configuration.ORIENTATION_PORTRAIT) {
                deviceVirtualBarSize = AppUtil.getVirtualBarHeight(gameActivity);
            }

            LogUtil.debug("EglsBase -> prepare():devicePhysicalWidth = " + devicePhysicalWidth);
            LogUtil.debug("EglsBase -> prepare():devicePhysicalHeight = " + devicePhysicalHeight);
            LogUtil.debug("EglsBase -> prepare():deviceVirtualBarSize = " + deviceVirtualBarSize);
            LogUtil.debug("EglsBase -> prepare():deviceOrientation = " + deviceOrientation);

            // These density figures are only logged, not stored.
            int dpi = gameActivity.getResources().getDisplayMetrics().densityDpi;
            float scaledDensity = gameActivity.getResources().getDisplayMetrics().scaledDensity;
            float density = gameActivity.getResources().getDisplayMetrics().density;
            float xdpi = gameActivity.getResources().getDisplayMetrics().xdpi;
            float ydpi = gameActivity.getResources().getDisplayMetrics().ydpi;
            int width = gameActivity.getResources().getDisplayMetrics().widthPixels;
            int height = gameActivity.getResources().getDisplayMetrics().heightPixels;

            LogUtil.debug("EglsBase -> prepare():densityDpi = " + dpi);
            LogUtil.debug("EglsBase -> prepare():scaledDensity = " + scaledDensity);
            LogUtil.debug("EglsBase -> prepare():density = " + density);
            LogUtil.debug("EglsBase -> prepare():xdpi = " + xdpi);
            LogUtil.debug("EglsBase -> prepare():ydpi = " + ydpi);
            LogUtil.debug("EglsBase -> prepare():width = " + width);
            LogUtil.debug("EglsBase -> prepare():height = " + height);

            deviceModel = DeviceUtil.getModel();
            LogUtil.debug("EglsBase -> prepare():deviceModel = " + deviceModel);

            deviceVersion = DeviceUtil.getVersion();
            LogUtil.debug("EglsBase -> prepare():deviceVersion = " + deviceVersion);

            deviceBrand = DeviceUtil.getBrand();
            LogUtil.debug("EglsBase -> prepare():deviceBrand = " + deviceBrand);

            deviceABIS = DeviceUtil.getABIS();
            // Assumes DeviceUtil.getABIS returns a non-null array.
            for(int i=0;i<deviceABIS.length;i++){
                LogUtil.debug("EglsBase -> prepare():deviceABIS[" + i + "] = " + deviceABIS[i]);
            }

            deviceAvailableRAM = DeviceUtil.getAvailableRAM(gameActivity);
            LogUtil.debug("EglsBase -> prepare():deviceAvailableRAM = " + deviceAvailableRAM);

            deviceTotalRAM = DeviceUtil.getTotalRAM(gameActivity);
            LogUtil.debug("EglsBase -> prepare():deviceTotalRAM = " + deviceTotalRAM);

            deviceAvailableROM = DeviceUtil.getAvailableROM();
            LogUtil.debug("EglsBase -> prepare():deviceAvailableROM = " + deviceAvailableROM);

            deviceTotalROM = DeviceUtil.getTotalROM();
            LogUtil.debug("EglsBase -> prepare():deviceTotalROM = " + deviceTotalROM);

            deviceAvailableSD = DeviceUtil.getAvailableSD();
            LogUtil.debug("EglsBase -> prepare():deviceAvailableSD = " + deviceAvailableSD);

            deviceTotalSD = DeviceUtil.getTotalSD();
            LogUtil.debug("EglsBase -> prepare():deviceTotalSD = " + deviceTotalSD);

            deviceCoreModel = DeviceUtil.getCoreModel();
            LogUtil.debug("EglsBase -> prepare():deviceCoreModel = " + deviceCoreModel);

            deviceCoreNum = DeviceUtil.getCoreNum();
            LogUtil.debug("EglsBase -> prepare():deviceCoreNum = " + deviceCoreNum);

            deviceCPUMaxFreq = DeviceUtil.getCPUMaxFreq();
            LogUtil.debug("EglsBase -> prepare():deviceCPUMaxFreq = " + deviceCPUMaxFreq);

            deviceGPUMaxFreq = DeviceUtil.getGPUMaxFreq();
            LogUtil.debug("EglsBase -> prepare():deviceGPUMaxFreq = " + deviceGPUMaxFreq);

            deviceIPv4 = "";
        }
    }

    /**
     * 读取系统,游戏两个配置文件
     */
    public static void loadPropFiles() {
        // Runs once: isLoadPropFile is set at the end whether or not the files could be created or
        // read, so a failed load is not retried.
        if (!isLoadPropFile) {
            initDir();

            // A shared "EGLS" folder under the storage root holds egls.prop. Each game gets a
            // subfolder named by AppUtil.enCode(packageName) that holds player.prop.
            String eglsDirPath = sdRootDir + File.separator + "EGLS";
            File eglsDir = new File(eglsDirPath);

            if ((eglsDir != null) && !eglsDir.exists()) {
                eglsDir.mkdirs();
            }

            // 系统文件
            String sysPropFilePath = eglsDir.getAbsolutePath() + File.separator + "egls.prop";
            sysPropFile = new File(sysPropFilePath);

            if ((sysPropFile != null) && !sysPropFile.exists()) {
                try {
                    // A failed create is only printed; the exists check below then skips loading
                    // and the map stays empty.
                    sysPropFile.createNewFile();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The isFile check also skips loading when a directory already sits at that path.
            if (sysPropFile.exists() && sysPropFile.isFile()) {
                FileUtil.loadPropFile(sysPropFile, sysPropData);
            }

            // 游戏文件
            String gameDirPath = eglsDir.getAbsolutePath() + File.separator + AppUtil.enCode(packageName);
            File gamePathFile = new File(gameDirPath);

            if ((gamePathFile != null) && !gamePathFile.exists()) {
                gamePathFile.mkdirs();
            }

            String gamePropFilePath = gamePathFile.getAbsolutePath() + File.separator + "player.prop";
            gamePropFile = new File(gamePropFilePath);

            if ((gamePropFile != null) && !gamePropFile.exists()) {
                try {
                    gamePropFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (gamePropFile.exists() && gamePropFile.isFile()) {
                FileUtil.loadPropFile(gamePropFile, gamePropData);
            }

            // Setting this last means an exception thrown above leaves it false, so a later call
            // tries again.
            isLoadPropFile = true;
        }
    }

    /**
     * 开始监听陀螺仪
     */
    public static void startSensorEvent() {
        // Does nothing before prepare or on devices without a gyroscope. SENSOR_DELAY_GAME asks
        // for a rate suited to games.
        if (mSensorManager != null && mSensorEventListener != null && mSensor != null) {
            mSensorManager.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    /**
     * 停止监听陀螺仪
     */
    public static void stopSensorEvent() {
        // Removes the listener from every sensor it was registered for; calling it when nothing is
        // registered has no effect.
        if (mSensorManager != null && mSensorEventListener != null) {
            mSensorManager.unregisterListener(mSensorEventListener);
        }
    }
}
