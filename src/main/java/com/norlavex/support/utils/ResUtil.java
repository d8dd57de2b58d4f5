/*
 * Finds a string resource's id by name, in the package set through setFlavorsBasePackage or, when
 * FormatUtil.isEmpty says none is set, in the app's own package.
 */
package com.norlavex.support.utils;

import android.content.Context;

/**
 * 按名字查找资源
 */
public class ResUtil {
    // 资源所在包名，未设置时使用应用自己的包名
    private static String flavorsBasePackage = null;

    public static void setFlavorsBasePackage(String basePackage) {
        flavorsBasePackage = basePackage;
    }

    public static int getStringId(Context context, String name) {
        String pkg = FormatUtil.isEmpty(flavorsBasePackage) ? context.getPackageName() : flavorsBasePackage;
        // getIdentifier gives 0 when no such string exists.
        return context.getResources().getIdentifier(name, "string", pkg);
    }
}
