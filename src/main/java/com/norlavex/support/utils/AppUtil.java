/*
 * Static helpers for app meta-data, screen metrics, a persistent device identifier, first-run
 * tracking, the app-details screen and vibration. Several helpers reach their context through
 * EglsBase.gameActivity and return an empty value or do nothing while it is null. One private
 * SharedPreferences file holds both the saved UUID and the first-run flag, while the process-wide
 * firstRun field caches the first-run answer once setFirstRun() has run.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.norlavex.support.components.EglsBase;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * 应用相关工具
 */
public class AppUtil {
    private static final String SP_NAME = "egls_support_app";
    private static final String KEY_FIRST_RUN = "egls_first_run_done";
    private static final String KEY_UNIQUE_NUMBER = "egls_unique_number";
    /**
     * The URL-safe alphabet uses '-' and '_' in place of '+' and '/', and with no padding or line
     * breaks the text fits in file names; enCode and deCode must share these flags.
     */
    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    // 本进程是否首次启动，由 setFirstRun() 决定一次
    private static Boolean firstRun = null;

    /**
     * <application> 的 meta-data，读不到时返回空 Bundle
     */
    public static Bundle getAppMeta(Context context) {
        // Any lookup failure, or an app without meta-data, falls back to an empty Bundle so
        // callers can read with defaults.
        Bundle meta = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            meta = info.metaData;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return meta != null ? meta : new Bundle();
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName != null ? versionName : "";
        } catch (Exception e) {
            return "";
        }
    }

    // 发行地区，meta-data EGLS_PUBLISHMENT_AREA
    public static int getPublishmentArea(Activity activity) {
        // A missing key, or one stored with a non-int type, yields the default 0.
        return getAppMeta(activity).getInt("EGLS_PUBLISHMENT_AREA", 0);
    }

    // 平台服务器，meta-data EGLS_PLATFORM_SERVER
    public static int getPlatformServer(Activity activity) {
        return getAppMeta(activity).getInt("EGLS_PLATFORM_SERVER", 0);
    }

    /**
     * 可逆且可用作文件名的编码(URL 安全的 Base64，无填充无换行)
     */
    public static String enCode(String str) {
        if (str == null) {
            return null;
        }
        // Encodes the UTF-8 bytes, e.g. "ab" gives "YWI" with no trailing '='.
        return Base64.encodeToString(str.getBytes(UTF_8), BASE64_FLAGS);
    }

    public static String deCode(String str) {
        if (str == null) {
            return null;
        }
        try {
            // Input that is not valid Base64 comes back unchanged instead of throwing.
            return new String(Base64.decode(str, BASE64_FLAGS), UTF_8);
        } catch (IllegalArgumentException e) {
            return str;
        }
    }

    // 屏幕物理宽度(包括导航栏)
    public static int getScreenWidth(Activity activity) {
        return getRealMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getRealMetrics(activity).heightPixels;
    }

    // 导航栏宽度：物理宽度减去可用显示宽度
    public static int getVirtualBarWidth(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // getMetrics gives the app's usable area, so real minus usable is what the system bars
        // take, clamped at 0; e.g. real 2400 minus usable 2280 gives 120.
        return Math.max(0, getScreenWidth(activity) - metrics.widthPixels);
    }

    public static int getVirtualBarHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Same subtraction on heights, e.g. real 1080 and usable 1080 give 0 when no bar takes
        // height.
        return Math.max(0, getScreenHeight(activity) - metrics.heightPixels);
    }

    private static DisplayMetrics getRealMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics;
    }

    /**
     * 设备唯一编号：ANDROID_ID，取不到时使用保存下来的 UUID
     */
    public static String getUniqueNumber() {
        // Until gameActivity is set the id is an empty string.
        Context context = EglsBase.gameActivity;
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // When ANDROID_ID is null or empty, a random UUID is generated once and stored, so later
        // calls return the same value until the app's data is cleared.
        if (FormatUtil.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            id = sp.getString(KEY_UNIQUE_NUMBER, null);
            if (FormatUtil.isEmpty(id)) {
                id = UUID.randomUUID().toString();
                // apply() writes to disk later, but the in-memory preferences hold the value at
                // once, so an immediate second call reads it.
                sp.edit().putString(KEY_UNIQUE_NUMBER, id).apply();
            }
        }
        return id;
    }

    /**
     * 本进程第一次调用时判断是否首次启动(还没有保存标记)，并保存标记
     */
    public static void setFirstRun(Activity activity) {
        // Only the first call per process reads the flag, before writing it, so firstRun stays
        // true for the whole first session and later calls change nothing.
        if (firstRun == null) {
            SharedPreferences sp = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
            // On a fresh install the stored flag is false, so firstRun becomes true; the next
            // process finds true and gets false.
            firstRun = !sp.getBoolean(KEY_FIRST_RUN, false);
            sp.edit().putBoolean(KEY_FIRST_RUN, true).apply();
        }
    }

    public static boolean isFirstRun(Activity activity) {
        if (firstRun == null) {
            // Before setFirstRun() runs, the answer comes straight from storage and is not cached;
            // after it, the cached value wins even though storage now holds true.
            return !activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getBoolean(KEY_FIRST_RUN, false);
        }
        return firstRun;
    }

    public static void openAppDetailSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI tells the settings screen which app's details to show.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    public static void vibrate(long ms, int amplitude) {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            // 振幅只能是 1 到 255，其他值使用系统默认振幅
            if (amplitude < 1 || amplitude > 255) {
                amplitude = VibrationEffect.DEFAULT_AMPLITUDE;
            }
            // createOneShot throws IllegalArgumentException when ms is not positive.
            vibrator.vibrate(VibrationEffect.createOneShot(ms, amplitude));
        }
    }

    public static void vibrate(long[] timings, int[] amplitudes, int repeat) {
        Vibrator vibrator = getVibrator();
        if (vibrator != null) {
            // timings and amplitudes must have equal length; repeat is the index to loop from, or
            // -1 to play once.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, repeat));
        }
    }

    private static Vibrator getVibrator() {
        if (EglsBase.gameActivity == null) {
            return null;
        }
        // getSystemService may return null, in which case both vibrate methods do nothing.
        return (Vibrator) EglsBase.gameActivity.getSystemService(Context.VIBRATOR_SERVICE);
    }
}
