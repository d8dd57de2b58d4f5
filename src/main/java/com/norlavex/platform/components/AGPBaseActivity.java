/*
 * Every lifecycle callback calls super first and then the matching SdkHelper hook, so SdkHelper
 * sees each AGP screen's transitions, results and permission answers. The progress overlay is a
 * clickable full-screen FrameLayout, added over the content on first use, that swallows touches
 * while visible. Subclasses supply five abstract hooks. Back is routed to onPressCross, so a
 * screen only closes on back if its onPressCross finishes it.
 */
package com.norlavex.platform.components;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Base of the AGP screens. It reports each lifecycle step to SdkHelper, which keeps the screen
 * stack and calls initData, initViews and changeUI(null) on create, and it owns the progress
 * overlay shown while a passport request runs.
 */
public abstract class AGPBaseActivity extends Activity {
    /**
     * Created lazily by showProgress and then reused; null until the first call.
     */
    private FrameLayout progressRoot = null;
    /**
     * Kept so a color set before the overlay exists is applied when it is built.
     */
    private int progressRootBgColor = Color.TRANSPARENT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SdkHelper.getInstance().onActivityCreated(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        SdkHelper.getInstance().onActivityStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SdkHelper.getInstance().onActivityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkHelper.getInstance().onActivityPaused(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        SdkHelper.getInstance().onActivityStopped(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Reported after super.onDestroy, so SdkHelper is told once the activity's own teardown
        // has run.
        SdkHelper.getInstance().onActivityDestroyed(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkHelper.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkHelper.getInstance().onPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * The back key does what the screen's close button does.
     */
    @Override
    public void onBackPressed() {
        onPressCross();
    }

    public void showProgress() {
        // A new overlay is built when none exists or the old one is no longer attached. Otherwise
        // the existing one is just made visible again.
        if (progressRoot == null || progressRoot.getParent() == null) {
            progressRoot = new FrameLayout(this);
            // Clickable, so touches on the overlay are consumed and do not reach the views beneath
            // it.
            progressRoot.setClickable(true);
            progressRoot.addView(new ProgressBar(this), new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // addContentView layers the overlay full size over the views already on the screen.
            addContentView(progressRoot, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        progressRoot.setBackgroundColor(progressRootBgColor);
        progressRoot.setVisibility(View.VISIBLE);
    }

    public void hideProgress() {
        if (progressRoot != null) {
            // GONE keeps the overlay attached, so the next showProgress reuses it.
            progressRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress while a payment is submitted, hides it otherwise.
     */
    public void setSubmitProgress(boolean isSubmitting) {
        if (isSubmitting) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void setProgressRootBgColor(int color) {
        // Stored even when no overlay exists yet, so the next showProgress applies it.
        progressRootBgColor = color;
        if (progressRoot != null) {
            progressRoot.setBackgroundColor(color);
        }
    }

    protected abstract void changeUI(View v);

    protected abstract void handleResultFromPlatform(int group, int requestAction, int responseAction, String message);

    protected abstract void initData();

    protected abstract void initViews();

    protected abstract void onPressCross();
}
