/*
 * Black full-size video view overlaid with a centre play/pause toggle and a top-end skip button,
 * both built by createButton(). setVideoUri() loads and starts playback; completion, playback
 * errors and skip presses all pass through notifyStatus() to one optional listener. The listener
 * must be set before playback ends or is skipped for the status to reach it.
 */
package com.norlavex.support.media;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlavex.support.R;
import com.norlavex.support.interfaces.OnVideoPlayListener;

/**
 * 视频播放视图：中央的暂停/播放按钮和右上角的跳过按钮
 * 状态回调：5 播放结束(播放出错时也是)，-2 用户跳过
 */
public class EglsVideoPlayer extends FrameLayout {
    /**
     * Status codes sent to the listener; playback errors also report STATUS_COMPLETION, so the
     * listener sees an error and a normal end as the same code.
     */
    private static final int STATUS_SKIP = -2;
    private static final int STATUS_COMPLETION = 5;

    private final VideoView videoView;
    private final TextView tvCenterController;
    private final TextView tvSkip;
    private OnVideoPlayListener onVideoPlayListener;

    public EglsVideoPlayer(Context context) {
        // Defaults to no stretching, so the video keeps its aspect ratio.
        this(context, 1f, 1f, false);
    }

    /**
     * @param scaleW          宽度比例(由外层布局按比例测量，这里不用)
     * @param scaleH          高度比例
     * @param isEnableStretch 拉伸画面铺满视图，否则保持视频比例居中
     */
    public EglsVideoPlayer(Context context, float scaleW, float scaleH, final boolean isEnableStretch) {
        super(context);
        setBackgroundColor(Color.BLACK);

        // Anonymous subclass so measuring can depend on the captured isEnableStretch flag of this
        // instance.
        videoView = new VideoView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (isEnableStretch) {
                    // getDefaultSize with a suggested size of 0 takes the full size from EXACTLY
                    // or AT_MOST specs (and 0 when unspecified), so the picture is stretched to
                    // fill the parent.
                    setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
                } else {
                    // VideoView's own measuring keeps the video's aspect ratio inside the space
                    // given.
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
            }
        };
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                notifyStatus(STATUS_COMPLETION);
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyStatus(STATUS_COMPLETION);
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and the completion listener is not called too, giving one notification per
                // error.
                return true;
            }
        });

        tvCenterController = createButton(context, R.string.egls_support_video_pause);
        tvCenterController.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles by asking the VideoView for its state instead of keeping a flag, so the
                // label follows real playback.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    tvCenterController.setText(R.string.egls_support_video_play);
                } else {
                    videoView.start();
                    tvCenterController.setText(R.string.egls_support_video_pause);
                }
            }
        });
        addView(tvCenterController, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        tvSkip = createButton(context, R.string.egls_support_video_skip);
        tvSkip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before notifying, so the video has already halted when the
                // listener reacts.
                videoView.stopPlayback();
                notifyStatus(STATUS_SKIP);
            }
        });
        // Top-end is the top-right corner in left-to-right layouts and top-left in right-to-left
        // ones.
        addView(tvSkip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    // 设置视频地址并开始播放
    public void setVideoUri(Uri uri) {
        videoView.setVideoURI(uri);
        // Calling start() right after setVideoURI() is allowed: VideoView holds the start until
        // the player is prepared.
        videoView.start();
        // Resets the label in case it still read play after an earlier pause.
        tvCenterController.setText(R.string.egls_support_video_pause);
    }

    public void setOnVideoPlayListener(OnVideoPlayListener listener) {
        this.onVideoPlayListener = listener;
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setCenterControllerVisibility(int visibility) {
        tvCenterController.setVisibility(visibility);
    }

    public void setSkipVisibility(int visibility) {
        tvSkip.setVisibility(visibility);
    }

    /**
     * Runs on whichever thread delivers the MediaPlayer or click callback.
     */
    private void notifyStatus(int statusCode) {
        if (onVideoPlayListener != null) {
            onVideoPlayListener.onStatus(statusCode);
        }
    }

    private TextView createButton(Context context, int textId) {
        // 12 dp in pixels for the sides and half of that for top and bottom, e.g. density 3.0
        // gives 36 px by 18 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView button = new TextView(context);
        button.setText(textId);
        button.setTextColor(Color.WHITE);
        // Black at alpha 0x99, about 60% opaque, behind white text so the buttons stay readable
        // over the video.
        button.setBackgroundColor(0x99000000);
        button.setPadding(padding, padding / 2, padding, padding / 2);
        return button;
    }
}
