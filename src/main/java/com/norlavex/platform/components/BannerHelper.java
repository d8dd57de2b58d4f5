/*
 * Shows a short text banner at the top of the game activity and removes it again. The single
 * instance from getInstance keeps three things: a main-thread Handler made by init, the banner
 * view on screen, and one hide task. init must run before showBanner; until then showBanner
 * returns without showing anything.
 */
package com.norlavex.platform.components;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavex.support.components.EglsBase;

/**
 * The welcome banner shown over the game after a login. It hides itself after a few seconds, or
 * when an AGP screen that needs the space opens.
 */
public class BannerHelper {
    /**
     * Milliseconds a banner stays before hideRunnable removes it.
     */
    private static final long SHOW_TIME = 3000;
    private static BannerHelper instance = null;
    private Handler handler = null;
    private TextView bannerView = null;
    /**
     * One shared task object, so removeCallbacks in hideBanner cancels exactly the hide that
     * showBanner posted.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideBanner();
        }
    };

    public static synchronized BannerHelper getInstance() {
        if (instance == null) {
            instance = new BannerHelper();
        }
        return instance;
    }

    private BannerHelper() {
    }

    public void init() {
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Shows the message at the top of the game screen when show is true.
     */
    public void showBanner(String message, boolean show) {
        AGPLogger.log("BannerHelper -> showBanner():show = " + show);
        // Nothing is shown without a game activity to host the view or a handler from init; a
        // false show only logs.
        if (!show || EglsBase.gameActivity == null || handler == null) {
            return;
        }
        // Removes any earlier banner and its pending hide, so a second call replaces the first
        // rather than stacking.
        hideBanner();
        bannerView = new TextView(EglsBase.gameActivity);
        bannerView.setText(message);
        bannerView.setTextColor(Color.WHITE);
        bannerView.setBackgroundColor(Color.parseColor("#CC1E5AA8"));
        bannerView.setPadding(24, 12, 24, 12);
        EglsBase.gameActivity.addContentView(bannerView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        // After 3000 ms the banner hides itself, unless hideBanner runs earlier and cancels this.
        handler.postDelayed(hideRunnable, SHOW_TIME);
    }

    public void hideBanner() {
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        bannerView = null;
    }
}
