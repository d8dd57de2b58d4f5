/*
 * Splash progress bar pinned to the bottom of the view that reports the animation as finished the
 * first time progress reaches 100.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 闪屏进度条：进度到 100 时结束，并只通知一次
 */
public class EnergySplashView extends AnimView {
    private final ProgressBar progressBar;
    private boolean isFinished = false;

    public EnergySplashView(Context context) {
        super(context);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        // 32 dp converted to pixels, e.g. 64 px at density 2.0, used as the left, right and bottom
        // margin.
        int margin = (int) (32 * context.getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        params.setMargins(margin, 0, margin, margin);
        addView(progressBar, params);
    }

    /**
     * 可在任意线程调用，progress 为 0 到 100
     */
    public void setProgress(int progress) {
        // Out-of-range input is clamped, so 150 becomes 100 and finishes the splash, and -5
        // becomes 0.
        progress = Math.max(0, Math.min(100, progress));
        // ProgressBar 自己会把非 UI 线程的刷新转到 UI 线程
        progressBar.setProgress(progress);
        // The check and the set happen under one lock, so concurrent calls at 100 notify once; the
        // listener itself runs outside the lock, on the calling thread.
        synchronized (this) {
            if (progress < 100 || isFinished) {
                return;
            }
            isFinished = true;
        }
        notifyAnimFinished();
    }
}
