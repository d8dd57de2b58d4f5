/*
 * Copies an image file into the shared Pictures collection through MediaStore, using the
 * ContentResolver of EglsBase.gameActivity. The file name becomes the display name and its
 * extension picks the MIME type; bytes are streamed in 8 KB chunks, and each failure returns
 * false.
 */
package com.norlavex.support.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.norlavex.support.components.EglsBase;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 图片工具
 */
public class ImageUtil {

    /**
     * 把图片文件复制到系统相册(Pictures)，成功返回 true
     */
    public static boolean saveGallery(String path) {
        File file = new File(path);
        if (EglsBase.gameActivity == null || !file.isFile()) {
            return false;
        }
        String name = file.getName();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        // Only a name ending in .png, in any case, gives image/png; every other name is labelled
        // image/jpeg.
        values.put(MediaStore.Images.Media.MIME_TYPE, name.toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg");
        // RELATIVE_PATH is a MediaStore column from API 29 on.
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        ContentResolver resolver = EglsBase.gameActivity.getContentResolver();
        InputStream in = null;
        OutputStream out = null;
        try {
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert returns null when the provider refuses the row, which is reported as failure.
            if (uri == null) {
                return false;
            }
            in = new FileInputStream(file);
            out = resolver.openOutputStream(uri);
            if (out == null) {
                return false;
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // Returns true only after every byte has been written; the streams are closed in
            // finally.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
