package com.norlavex.manager.bean;

import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.FileUtil;

import java.io.File;
import java.util.HashMap;

/**
 * The player's settings that the engine keeps in &lt;externalFileDir&gt;/user.prop (a release of
 * the game's files keeps that file), read afresh on each Create: "roleId", "language" and
 * "logPrint" ("true" turns the debug log on).
 */
public class AGMPropUser {

    private String roleIdStr = "";
    private String languageStr = "";
    private boolean isLogPrintOpen = false;

    public static AGMPropUser Create() {
        AGMPropUser prop = new AGMPropUser();
        File userPropFile = new File(EglsBase.externalFileDir, "user.prop");
        if (userPropFile.isFile()) {
            HashMap<String, String> data = new HashMap<String, String>();
            FileUtil.loadPropFile(userPropFile, data);
            prop.roleIdStr = valueOf(data.get("roleId"));
            prop.languageStr = valueOf(data.get("language"));
            prop.isLogPrintOpen = Boolean.parseBoolean(valueOf(data.get("logPrint")));
        }
        return prop;
    }

    private static String valueOf(String value) {
        return value == null ? "" : value.trim();
    }

    public String getRoleIdStr() {
        return roleIdStr;
    }

    public String getLanguageStr() {
        return languageStr;
    }

    public boolean isLogPrintOpen() {
        return isLogPrintOpen;
    }
}
