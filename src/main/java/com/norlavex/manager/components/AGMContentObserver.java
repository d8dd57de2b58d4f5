/*
 * Watches the external image MediaStore and reports the newest picture added while the game is
 * active. On each onChange, unless onStop has paused it, it re-queries the images newest first. It
 * acts only when the count has grown past the last recorded value. It keeps the first DCIM path
 * and the first screenshot path it meets, picks one of them and posts it to the handler under
 * messageCode. onResume re-records the current count and re-enables reporting, and onStop pauses
 * it, so the host should call both from its own lifecycle.
 */
package com.norlavex.manager.components;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import com.norlavex.manager.bean.AGMMedia;

import java.util.Locale;

public class AGMContentObserver extends ContentObserver {

    private Context mContext;
    private AGMMedia screenshotAgmMedia;
    private AGMMedia dcimAgmMedia;
    private boolean isSetScreenshot;
    private boolean isSetDCIM;
    private boolean isGetMedia;
    /**
     * True from construction, so changes are reported even before the first onResume.
     */
    private boolean isEnterGame = true;
    private Handler mHandler = null;
    /**
     * Image count seen last; only a larger count in onChange is treated as a new picture.
     */
    private int count = 0;
    private int messageCode;

    /**
     * The same handler receives this observer's change callbacks and the result messages.
     * messageCode becomes the message's what, and the chosen AGMMedia, possibly null, becomes its
     * obj.
     */
    public AGMContentObserver(Context context, Handler handler, int messageCode) {
        super(handler);
        mContext = context;
        mHandler = handler;
        this.messageCode = messageCode;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Per-scan state is cleared on every change, so a result from an earlier change is never
        // reused.
        isGetMedia = false;
        isSetScreenshot = false;
        isSetDCIM = false;

        screenshotAgmMedia = null;
        dcimAgmMedia = null;

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        if (isEnterGame) {
            // Sorting by _ID descending puts the newest rows first, so the first match of each
            // kind is the most recent.
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media._ID + " desc");
            if (cursor != null) {
                // 图片数量增加时才处理
                if (cursor.getCount() > count) {
                    count = cursor.getCount();
                    while (cursor.moveToNext()) {
                        // 路径：例如:/storage/emulated0/DCIM/Screenshots/IMG_20180514_230855_974.png
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // The DCIM test comes first, so a path like the example above, which holds
                        // both DCIM and Screenshots, becomes the DCIM candidate. Only a later row
                        // of the same pattern becomes the screenshot candidate, once DCIM is
                        // taken.
                        if (!isSetDCIM && path.toLowerCase(Locale.getDefault()).contains("dcim")) {
                            setDCIM(cursor, path);
                        } else if (!isSetScreenshot && path.toLowerCase(Locale.getDefault()).
                                contains("screenshots")) {
                            setScreenshot(cursor, path);
                        } else if (path.toLowerCase(Locale.getDefault()).contains("截屏")) {
                            setScreenshot(cursor, path);
                        }
                    }
                    cursor.close();

                    AGMMedia agmMedia = null;
                    // The checks run in order and isGetMedia stops the later ones. With no
                    // screenshot the DCIM candidate is posted, and it may itself be null;
                    // otherwise, with no DCIM the screenshot is posted; otherwise the higher _ID,
                    // the newer row, wins. Example: DCIM id 42 and screenshot id 40 post the DCIM
                    // one.
                    if (!isGetMedia && (screenshotAgmMedia == null || screenshotAgmMedia.getData().length() == 0)) {
                        agmMedia = dcimAgmMedia;
                        isGetMedia = true;
                    }
                    if (!isGetMedia && (dcimAgmMedia == null || dcimAgmMedia.getData().length() == 0)) {
                        agmMedia = screenshotAgmMedia;
                        isGetMedia = true;
                    }
                    if (!isGetMedia && screenshotAgmMedia.getData().length() > 0 && dcimAgmMedia.getData().length() > 0) {
                        agmMedia = screenshotAgmMedia.getId() > dcimAgmMedia.getId() ? screenshotAgmMedia : dcimAgmMedia;
                        isGetMedia = true;
                    }

                    if (mHandler != null) {
                        mHandler.obtainMessage(messageCode, agmMedia).sendToTarget();
                    }
                } else {
                    cursor.close();
                }
            }
        }
    }

    public void onResume() {
        isEnterGame = true;
        // 重新记录当前图片数量
        try {
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // Runs when the game returns, so pictures added while paused are absorbed into the
            // baseline and never reported.
            Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, MediaStore.Images.Media.DATA + " desc");
            if (cursor != null) {
                this.count = cursor.getCount();
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onStop() {
        isEnterGame = false;
    }

    private void setScreenshot(Cursor cursor, String path) {
        // Only the first match is stored; since rows arrive newest first, this keeps the most
        // recent screenshot.
        if (!isSetScreenshot) {
            screenshotAgmMedia = new AGMMedia();
            screenshotAgmMedia.setData(path);
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            screenshotAgmMedia.setDisplayName(displayName);
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            screenshotAgmMedia.setId(id);
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            screenshotAgmMedia.setDateAdded(dateAdded);
            String mineType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            screenshotAgmMedia.setMineType(mineType);
            isSetScreenshot = true;
        }
    }

    private void setDCIM(Cursor cursor, String path) {
        if (!isSetDCIM) {
            dcimAgmMedia = new AGMMedia();
            dcimAgmMedia.setData(path);
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
            dcimAgmMedia.setDisplayName(displayName);
            long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
            dcimAgmMedia.setId(id);
            long dateAdded = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED));
            dcimAgmMedia.setDateAdded(dateAdded);
            String mineType = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE));
            dcimAgmMedia.setMineType(mineType);
            isSetDCIM = true;
        }
    }

}
