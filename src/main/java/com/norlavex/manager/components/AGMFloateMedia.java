/*
 * Keeps at most one player: prepare and init each close the current one first, and close detaches
 * it, clears its listener and forgets it, so open after close does nothing until the next prepare.
 * The listener lives apart from any player, so one set before prepare reaches the player prepare
 * builds. isVisibility turns true only when open adds the player and false on every close.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateMediaPlayer;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.utils.ViewUtil;

/**
 * Singleton over the floating video player (AGMFloateMediaPlayer) laid over the game screen.
 * prepare builds a player for one video (position and size as fractions of the display), open
 * shows it, close removes it. The listener gets the player's codes: 5 when the video ends, -2 when
 * it is skipped.
 */
public class AGMFloateMedia {

    private static AGMFloateMedia instance;
    private boolean isVisibility = false;
    private AGMFloateMediaPlayer mAGMFloateMediaPlayer;
    /**
     * Outlives each player, so prepare can hand it to the next one.
     */
    private OnVideoPlayListener mOnVideoPlayListener;

    private AGMFloateMedia() {
    }

    public static AGMFloateMedia getInstance() {
        if (instance == null) {
            instance = new AGMFloateMedia();
        }
        return instance;
    }

    /**
     * 初始化: 去掉上一个游戏页面留下的播放器
     */
    public void init(Activity activity) {
        close(activity);
        // Cleared after close so a listener of the previous page never reaches the next player.
        mOnVideoPlayListener = null;
    }

    public boolean isVisibility() {
        return isVisibility;
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        mOnVideoPlayListener = listener;
        // A player that already exists takes the new listener at once.
        if (mAGMFloateMediaPlayer != null) {
            mAGMFloateMediaPlayer.setOnVideoPlayListener(listener);
        }
    }

    /**
     * 准备播放器
     *
     * @param x,y 左上角位置 (显示宽高的比例)
     * @param w,h 大小 (显示宽高的比例)
     */
    public void prepare(Activity activity, String path, float x, float y, float w, float h, boolean isEnableControl, boolean isEnableSkip, boolean isEnableStretch) {
        AGMTester.printDebug("AGMFloateMedia -> prepare():path = " + path);
        close(activity);
        mAGMFloateMediaPlayer = new AGMFloateMediaPlayer(activity, w, h, isEnableStretch);
        // x and y scale the display size: with deviceDisplayWidth 1920 and x 0.25 the left edge
        // lands at 480 pixels.
        mAGMFloateMediaPlayer.setX(EglsBase.deviceDisplayWidth * x);
        mAGMFloateMediaPlayer.setY(EglsBase.deviceDisplayHeight * y);
        mAGMFloateMediaPlayer.setCenterControllerVisibility(isEnableControl ? View.VISIBLE : View.GONE);
        mAGMFloateMediaPlayer.setSkipVisibility(isEnableSkip ? View.VISIBLE : View.GONE);
        mAGMFloateMediaPlayer.setOnVideoPlayListener(mOnVideoPlayListener);
        mAGMFloateMediaPlayer.setVideoPath(path);
    }

    /**
     * 显示播放器
     */
    public void open(Activity activity) {
        FrameLayout container = ViewUtil.getRoot(activity);
        // Requiring no parent keeps a second open from adding the same view again, which addView
        // would refuse.
        if (container != null && mAGMFloateMediaPlayer != null && mAGMFloateMediaPlayer.getParent() == null) {
            AGMTester.printDebug("AGMFloateMedia -> open()");
            container.addView(mAGMFloateMediaPlayer);
            isVisibility = true;
        }
    }

    /**
     * 关闭播放器
     */
    public void close(Activity activity) {
        if (mAGMFloateMediaPlayer != null) {
            AGMTester.printDebug("AGMFloateMedia -> close()");
            if (mAGMFloateMediaPlayer.getParent() != null) {
                ((ViewGroup) mAGMFloateMediaPlayer.getParent()).removeView(mAGMFloateMediaPlayer);
            }
            // Cleared so the discarded player no longer calls back the listener.
            mAGMFloateMediaPlayer.setOnVideoPlayListener(null);
            mAGMFloateMediaPlayer = null;
        }
        // Reset even when no player existed.
        isVisibility = false;
    }
}
