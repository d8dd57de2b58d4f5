package com.norlavex.manager.components;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.File;

/**
 * Finds the game's main expansion file (OBB): &lt;obbDir&gt;/main.&lt;versionCode&gt;.&lt;package&gt;.obb.
 * checkState notes where it should be; command 3001 (checkObb) answers the engine's script with
 * the file's path, or "" while the file (or the storage for it) is missing.
 */
public class AGMObbHelper {

    private static AGMObbHelper instance;

    private File mainObbFile = null;

    private AGMObbHelper() {
    }

    public static AGMObbHelper getInstance() {
        if (instance == null) {
            instance = new AGMObbHelper();
        }
        return instance;
    }

    public void checkState(Activity activity) {
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            String name = "main." + info.versionCode + "." + activity.getPackageName() + ".obb";
            File obbDir = activity.getObbDir();
            mainObbFile = obbDir == null ? null : new File(obbDir, name);
            AGMTester.printDebug("AGMObbHelper -> checkState():" + mainObbFile + " exists = " + mainObbFile.isFile());
        } catch (Exception e) {
            AGMTester.printDebug("AGMObbHelper -> checkState() failed: " + e);
            mainObbFile = null;
        }
    }

    public void checkObb(String callbackScript) {
        String result = "";
        if (mainObbFile != null && mainObbFile.isFile()) {
            result = mainObbFile.getAbsolutePath();
        }
        AGMHelper.getInstance().runScripts(callbackScript, result);
    }
}
