/*
 * Plays one video on the full display or in a sub-rectangle of it. onCreate reads the path and
 * four scale factors from the launching intent. It then builds a RelativeLayout holding an
 * EglsVideoPlayer, sized and offset as fractions of the device display, and hands the player the
 * video URI. This order matters: the layout uses the scales, and playVideo uses the player created
 * in initViews. The activity finishes itself when setup throws or the player reports status 5.
 * While it runs, an orientation listener flips it between landscape and reverse landscape.
 */
package com.norlavex.manager.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norlavex.manager.components.AGMTester;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.interfaces.OnVideoPlayListener;
import com.norlavex.support.media.EglsVideoPlayer;

/**
 * <p/>
 * description:视频页面
 */
public class AGMVideoPlayActivity extends Activity implements View.OnClickListener, OnVideoPlayListener {

    private EglsVideoPlayer mEglsVideoPlayer = null;
    private RelativeLayout mRelativeLayout = null;
    private String videoPath = "";
    /**
     * Fractions of the display: scaleX and scaleY give the top-left offset, scaleW and scaleH the
     * size; initData defaults them to 0, 0, 1, 1, which is the full display.
     */
    private float scaleX = 0;
    private float scaleY = 0;
    private float scaleW = 0;
    private float scaleH = 0;
    private OrientationEventListener orientationListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AGMTester.printDebug("AGMVideoPlayActivity -> onCreate()");

        initData();
        initViews();
        // Any exception while handing over the video closes the activity instead of leaving an
        // empty screen; for example, a missing videoPath extra makes Uri.parse(null) throw.
        try {
            playVideo();
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        AGMTester.printDebug("AGMVideoPlayActivity -> onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();

        AGMTester.printDebug("AGMVideoPlayActivity -> onPause()");
        // Suppresses the transition animation when this activity is left.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AGMTester.printDebug("AGMVideoPlayActivity -> onDestroy()");
        if (orientationListener != null) {
            // Disabling stops sensor callbacks, so updateRequestedOrientation is no longer called
            // on a destroyed activity.
            orientationListener.disable();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onStatus(int statusCode) {
        AGMTester.printDebug("AGMVideoPlayActivity -> onStatus():statusCode = " + statusCode);
        // 5: 播放结束
        if (statusCode == 5) {
            finish();
        }
    }

    /**
     * 播放视频
     */
    private void playVideo() {
        Uri uri = Uri.parse(videoPath);
        if (uri != null) {
            mEglsVideoPlayer.setVideoUri(uri);
            mEglsVideoPlayer.setOnVideoPlayListener(this);
        } else {
            finish();
        }
    }

    private void initData() {
        videoPath = getIntent().getStringExtra("videoPath");
        scaleX = getIntent().getFloatExtra("scaleX", 0f);
        scaleY = getIntent().getFloatExtra("scaleY", 0f);
        scaleW = getIntent().getFloatExtra("scaleW", 1f);
        scaleH = getIntent().getFloatExtra("scaleH", 1f);
    }

    private void initViews() {
        ViewGroup.LayoutParams mRelativeLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRelativeLayout = new RelativeLayout(this);
        mRelativeLayout.setLayoutParams(mRelativeLayoutParams);

        mEglsVideoPlayer = new EglsVideoPlayer(this);
        // Example: on a 1920x1080 display with scaleW and scaleH at 0.5 the player is 960x540, and
        // scaleX and scaleY at 0.25 put its top-left corner at 480, 270.
        RelativeLayout.LayoutParams mediaLayoutParams = new RelativeLayout.LayoutParams((int) ((EglsBase.deviceDisplayWidth * scaleW)), (int) ((EglsBase.deviceDisplayHeight * scaleH)));
        mediaLayoutParams.setMargins((int) (EglsBase.deviceDisplayWidth * scaleX), (int) (EglsBase.deviceDisplayHeight * scaleY), 0, 0);
        mEglsVideoPlayer.setLayoutParams(mediaLayoutParams);
        mRelativeLayout.addView(mEglsVideoPlayer);
        setContentView(mRelativeLayout);

        setOrientation();
    }

    private void setOrientation() {
        // The reverse landscape constant used below exists only from API 9, so older devices get
        // no listener and keep their orientation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            orientationListener = new OrientationEventListener(this) {
                @Override
                public void onOrientationChanged(int rotation) {
                    updateRequestedOrientation(rotation);
                }
            };

            // On devices without an orientation sensor the listener stays disabled and the
            // orientation never changes.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    private void updateRequestedOrientation(int rotation) {
        // The auto-rotate setting is read on every callback, so turning it off stops the flips at
        // once; a missing setting counts as off.
        int autoRotation = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
        if (autoRotation != 0) {
            // Only the two landscape modes are toggled; any other requested orientation is left
            // alone. Each window spans 20 degrees either side of 90 or 270. A reading of 95 while
            // in landscape switches to reverse landscape, while 60, or the -1 reported when
            // orientation is unknown, changes nothing.
            if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                if (rotation >= 70 && rotation <= 110) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
            } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                if (rotation >= 250 && rotation <= 290) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        }
    }

}
