/*
 * Static device-information readers: build fields, RAM from ActivityManager, internal and external
 * storage through StatFs, and CPU and GPU details from kernel files under /proc and /sys. Byte
 * counts are divided by MB to give megabytes as floats. The storage and file readers catch their
 * errors and return 0 or "" instead of throwing, and each file reader closes its BufferedReader in
 * finally through close().
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 设备信息，容量单位均为 MB
 */
public class DeviceUtil {
    /**
     * Bytes per megabyte, 1,048,576; e.g. 3,221,225,472 bytes give 3072.0.
     */
    private static final float MB = 1024f * 1024f;

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String[] getABIS() {
        String[] abis = Build.SUPPORTED_ABIS;
        // Never null, so callers can iterate the result directly.
        return abis != null ? abis : new String[0];
    }

    public static float getAvailableRAM(Activity activity) {
        return getMemoryInfo(activity).availMem / MB;
    }

    public static float getTotalRAM(Activity activity) {
        return getMemoryInfo(activity).totalMem / MB;
    }

    public static float getAvailableROM() {
        // The /data partition, where app-private data is kept.
        return getAvailableSize(Environment.getDataDirectory());
    }

    public static float getTotalROM() {
        return getTotalSize(Environment.getDataDirectory());
    }

    // 外部存储未挂载时为 0
    public static float getAvailableSD() {
        // Any state other than mounted, including read-only, gives 0.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return getAvailableSize(Environment.getExternalStorageDirectory());
    }

    public static float getTotalSD() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return 0;
        }
        return getTotalSize(Environment.getExternalStorageDirectory());
    }

    // CPU 型号：/proc/cpuinfo 的 Hardware 行，没有时用第一个 model name 行
    public static String getCoreModel() {
        String hardware = readValue("/proc/cpuinfo", "Hardware");
        // Falls back to the first model name line only when the Hardware line is absent or empty;
        // both missing gives "".
        return !FormatUtil.isEmpty(hardware) ? hardware : readValue("/proc/cpuinfo", "model name");
    }

    public static int getCoreNum() {
        // Processors currently available to the VM, which can be fewer than the cores on the chip.
        return Runtime.getRuntime().availableProcessors();
    }

    // 单位 kHz，读不到时为 ""
    public static String getCPUMaxFreq() {
        // Only cpu0 is read, returned as the trimmed first line of text.
        return readLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    // 单位 Hz，读不到时为 ""
    public static String getGPUMaxFreq() {
        String freq = readLine("/sys/class/kgsl/kgsl-3d0/max_gpuclk");
        // Reads the devfreq max_freq file only when max_gpuclk gives nothing; both missing gives
        // "".
        return !FormatUtil.isEmpty(freq) ? freq : readLine("/sys/class/kgsl/kgsl-3d0/devfreq/max_freq");
    }

    private static ActivityManager.MemoryInfo getMemoryInfo(Activity activity) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Without an ActivityManager the MemoryInfo fields stay 0, so the RAM readers return 0.
        if (am != null) {
            am.getMemoryInfo(info);
        }
        return info;
    }

    /**
     * StatFs throws IllegalArgumentException for unusable paths; that and any other failure give
     * 0.
     */
    private static float getAvailableSize(File dir) {
        try {
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getAvailableBytes() / MB;
        } catch (Exception e) {
            return 0;
        }
    }

    private static float getTotalSize(File dir) {
        try {
            StatFs statFs = new StatFs(dir.getPath());
            return statFs.getTotalBytes() / MB;
        } catch (Exception e) {
            return 0;
        }
    }

    private static String readLine(String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line = reader.readLine();
            // Only the first line is read and trimmed; an empty file gives "".
            return line != null ? line.trim() : "";
        } catch (Exception e) {
            return "";
        } finally {
            close(reader);
        }
    }

    // 读取 "key : value" 格式文件中第一个 key 的值
    private static String readValue(String path, String key) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(':');
                // index > 0 skips lines with no colon or starting with one; the key is compared
                // after trimming, so "Hardware\t: abc" matches "Hardware" and yields "abc".
                if (index > 0 && line.substring(0, index).trim().equals(key)) {
                    // The first matching line wins; the value is "" when nothing follows the
                    // colon.
                    return line.substring(index + 1).trim();
                }
            }
        } catch (Exception e) {
            // 读不到时返回 ""
        } finally {
            close(reader);
        }
        return "";
    }

    /**
     * Close errors are logged, not thrown, so they never replace the value being returned.
     */
    private static void close(BufferedReader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
