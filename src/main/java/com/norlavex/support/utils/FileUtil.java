/*
 * File helpers for paths under EglsBase.externalFileDir, shallow directory cleanup, reading and
 * writing Properties-format files as string HashMaps, and string values in a private
 * SharedPreferences file. Loads and saves log IO errors instead of throwing; a failed load leaves
 * the map untouched, since entries are copied only after the whole input is parsed. Every stream
 * is closed through close().
 */
package com.norlavex.support.utils;

import android.content.Context;

import com.norlavex.support.components.EglsBase;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 文件工具；prop 文件是 java.util.Properties 格式的 key=value 行
 */
public class FileUtil {
    private static final String SP_NAME = "egls_support_sp";

    /**
     * 把相对游戏文件目录的路径变成绝对路径；已在 externalFileDir 下的路径不变
     */
    public static String absoluteToExternalFileDir(String path) {
        // Null, empty and already-absolute paths are returned as is; e.g. with externalFileDir
        // "/x/files", "//save/a.dat" becomes "/x/files/save/a.dat".
        if (FormatUtil.isEmpty(path) || path.startsWith(EglsBase.externalFileDir + File.separator)) {
            return path;
        }
        // Leading separators are stripped so the join gives exactly one separator.
        while (path.startsWith(File.separator)) {
            path = path.substring(1);
        }
        return EglsBase.externalFileDir + File.separator + path;
    }

    /**
     * 删除目录下的文件(不含子目录)
     */
    public static void deleteFileInDir(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        // listFiles returns null when the path is missing or not a directory, which deletes
        // nothing.
        if (files != null) {
            for (File file : files) {
                // Subdirectories and their contents are left alone, and a failed delete is
                // ignored.
                if (file.isFile()) {
                    file.delete();
                }
            }
        }
    }

    public static void loadPropData(byte[] data, HashMap<String, String> map) {
        try {
            // A null data array throws NullPointerException, which this catch does not cover.
            loadProp(new ByteArrayInputStream(data), map);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void loadPropFile(File file, HashMap<String, String> map) {
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            loadProp(in, map);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(in);
        }
    }

    public static void savePropFile(File file, HashMap<String, String> map) {
        Properties properties = new Properties();
        // Properties is a Hashtable, so a null key or value in map throws NullPointerException
        // here.
        properties.putAll(map);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            properties.store(out, null);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    public static String getSPString(Context context, String key, String defValue) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void setSPString(Context context, String key, String value) {
        // apply() saves to disk later; getSPString in the same process sees the new value at once.
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    private static void loadProp(InputStream in, HashMap<String, String> map) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        // Existing map entries with the same keys are overwritten; other entries are kept.
        for (Map.Entry<Object, Object> entry : properties.entrySet()) {
            map.put(entry.getKey().toString(), entry.getValue().toString());
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
