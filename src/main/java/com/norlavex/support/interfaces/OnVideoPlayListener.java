package com.norlavex.support.interfaces;

/**
 * 视频播放状态回调：5 播放结束，-2 用户跳过
 */
public interface OnVideoPlayListener {
    void onStatus(int statusCode);
}
