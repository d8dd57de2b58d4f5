package com.norlavex.manager.components;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;
import com.norlavex.support.utils.FormatUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

/**
 * Device and file work of the engine host: releasing the game's files from the assets into
 * EglsBase.externalFileDir, building and loading the engine library, and the system actions the
 * engine asks for (share, URL, app lists).
 * <p>
 * The engine library is released like every other file (assets/file.prop lists it as
 * libgame.so). buildSharedLibrary copies it into the app's private "agmlib" folder under a new
 * name each time, and loadSharedLibrary loads that copy with System.load, so a second class
 * loader in the same process can load the engine again.
 */
public class AGMSystem {

    private static final String LIBRARY_NAME = "libgame.so";

    private static final String VERSION_PROP = "version.prop";

    /**
     * The engine's own settings in the resource folder; releasing the files again keeps it.
     */
    private static final String USER_PROP = "user.prop";

    private static File builtLibrary = null;

    private static File loadedLibrary = null;

    private static int buildCount = 0;

    public static boolean buildSharedLibrary() throws IOException {
        File released = new File(EglsBase.externalFileDir, LIBRARY_NAME);
        if (!released.isFile()) {
            AGMTester.printDebug("AGMSystem -> buildSharedLibrary():missing " + released);
            return false;
        }
        File libDir = EglsBase.gameActivity.getDir("agmlib", Context.MODE_PRIVATE);
        File[] oldFiles = libDir.listFiles();
        if (oldFiles != null) {
            for (File oldFile : oldFiles) {
                oldFile.delete();
            }
        }
        buildCount++;
        File copy = new File(libDir, "libgame_" + System.currentTimeMillis() + "_" + buildCount + ".so");
        InputStream in = new FileInputStream(released);
        try {
            copyStream(in, copy, false);
        } finally {
            in.close();
        }
        builtLibrary = copy;
        return true;
    }

    /**
     * Loads the copy buildSharedLibrary made. Once an engine is loaded, a later start in the same
     * process keeps it: a second copy would leave the natives split between two engines.
     */
    public static boolean loadSharedLibrary() throws IOException {
        if (loadedLibrary != null) {
            return true;
        }
        if (builtLibrary == null || !builtLibrary.isFile()) {
            return false;
        }
        try {
            System.load(builtLibrary.getCanonicalPath());
        } catch (UnsatisfiedLinkError e) {
            AGMTester.printDebug("AGMSystem -> loadSharedLibrary():" + e.getMessage());
            return false;
        }
        loadedLibrary = builtLibrary;
        return true;
    }

    /**
     * Reloads EglsBase.gamePropData from the player prop file, so the game's latest values are
     * read at each start.
     */
    public static void resetGamePropFile() {
        if (EglsBase.gamePropData != null && EglsBase.gamePropFile != null) {
            EglsBase.gamePropData.clear();
            if (EglsBase.gamePropFile.isFile()) {
                FileUtil.loadPropFile(EglsBase.gamePropFile, EglsBase.gamePropData);
            }
        }
    }

    /**
     * The files are released until a release has written version.prop with a version of 1 or more.
     */
    public static boolean isNeedRelease(Activity activity) {
        return getSDVersionCode() < 1;
    }

    public static int getSDVersionCode() {
        File versionFile = new File(EglsBase.externalFileDir, VERSION_PROP);
        if (!versionFile.isFile()) {
            return 0;
        }
        HashMap<String, String> prop = new HashMap<String, String>();
        FileUtil.loadPropFile(versionFile, prop);
        try {
            return Integer.parseInt(prop.get("version").trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Deletes everything under dir but the engine's user.prop.
     */
    public static void cleanDirWithoutUserProp(String dir) {
        File[] files = new File(dir).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                cleanDirWithoutUserProp(file.getAbsolutePath());
                file.delete();
            } else if (!USER_PROP.equals(file.getName())) {
                file.delete();
            }
        }
    }

    /**
     * Copies the asset name to EglsBase.externalFileDir/name. A large file is stored in fileCount
     * parts: name, name.1, name.2 ... name.(fileCount - 1), which are joined in that order. A
     * failed copy is tried again, up to tryTimes times in all; the last failure is thrown.
     */
    public static void copyAssetsFileToExternalFileDir(String name, int fileCount, int tryTimes) throws IOException {
        File target = new File(EglsBase.externalFileDir, name);
        File parent = target.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        IOException failure = new IOException("no copy of " + name + " tried");
        for (int attempt = 0; attempt < tryTimes; attempt++) {
            try {
                for (int part = 0; part < fileCount; part++) {
                    String assetName = part == 0 ? name : name + "." + part;
                    InputStream in = EglsBase.gameActivity.getAssets().open(assetName);
                    try {
                        copyStream(in, target, part > 0);
                    } finally {
                        in.close();
                    }
                }
                return;
            } catch (IOException e) {
                failure = e;
                AGMTester.printDebug("AGMSystem -> copyAssetsFileToExternalFileDir():" + name + " attempt " + (attempt + 1) + " failed: " + e);
            }
        }
        throw failure;
    }

    private static void copyStream(InputStream in, File target, boolean append) throws IOException {
        OutputStream out = new FileOutputStream(target, append);
        try {
            byte[] buffer = new byte[64 * 1024];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
        }
    }

    /**
     * Id of a player without an account: the device's ANDROID_ID ("" when there is none).
     */
    public static String getFreeAccount() {
        String id = Settings.Secure.getString(EglsBase.gameActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "true" when the active network is wifi, else "false".
     */
    public static String getWifiStateStr(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return "" + (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static boolean isRootSystem() {
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sbin/su", "/vendor/bin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || "goldfish".equals(Build.HARDWARE)
                || "ranchu".equals(Build.HARDWARE);
    }

    public static void setImmrsiveSticky(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(AGMBase.VISIBILITY_FULLSCREEN);
        }
    }

    /**
     * Opens the system share sheet titled dialogTitle. Mode 1 shares the image at imagePath
     * (through the media store) with the text; any other mode, or an image that can't be read,
     * shares the text alone.
     */
    public static void share(int mode, String dialogTitle, String title, String text, String imagePath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (mode == 1 && !FormatUtil.isEmpty(imagePath) && new File(imagePath).isFile()) {
            try {
                String imageUri = MediaStore.Images.Media.insertImage(EglsBase.gameActivity.getContentResolver(), imagePath, title, text);
                if (imageUri != null) {
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
                }
            } catch (Exception e) {
                AGMTester.printDebug("AGMSystem -> share():image not shared: " + e);
            }
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, dialogTitle));
    }

    public static void openURL(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    /**
     * The engine passes the address of the new package (a store page or a download link); the
     * system opens it.
     */
    public static void updateApk(String url) {
        openURL(url);
    }

    private static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            EglsBase.gameActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AGMTester.printDebug("AGMSystem -> no activity for " + intent);
        }
    }

    /**
     * Process names of the running apps, joined by "|".
     */
    public static String getRunningAppInfo(Activity activity) {
        StringBuilder builder = new StringBuilder();
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (builder.length() > 0) {
                    builder.append("|");
                }
                builder.append(process.processName);
            }
        }
        return builder.toString();
    }

    /**
     * Package names of the installed apps joined by "|"; with isExcludeSystem, system apps are
     * left out.
     */
    public static String getInstalledAppInfo(Activity activity, boolean isExcludeSystem) {
        StringBuilder builder = new StringBuilder();
        List<ApplicationInfo> apps = activity.getPackageManager().getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            if (isExcludeSystem && (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            if (builder.length() > 0) {
                builder.append("|");
            }
            builder.append(app.packageName);
        }
        return builder.toString();
    }

    /**
     * The label of an installed app, or "" when the package is not installed.
     */
    public static String getInstalledAppLabel(Activity activity, String packageName) {
        PackageManager manager = activity.getPackageManager();
        try {
            return manager.getApplicationLabel(manager.getApplicationInfo(packageName, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
