/*
 * Keeps one gyroscope float view for the app and moves it with gyroscope input. init creates the
 * view once. show attaches it to the activity's root FrameLayout only while
 * AGMBase.isEnableMonitor is on, detaching it from a previous root first. onGyroScopeChanged
 * accumulates velocity into a clamped shift and translates the view. It uses the view without a
 * null check, so init must run first.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateGyroscopeView;
import com.norlavex.support.utils.ViewUtil;

public class AGMFloateGyroscope {

    private static AGMFloateGyroscope instance;
    private float currentShiftX;
    private float currentShiftY;
    /**
     * Fraction of maxDistance moved per unit of velocity.
     */
    private final float transformFactor = 0.01f;
    private AGMFloateGyroscopeView mAGMFloateGyroscopeView;
    private FrameLayout mContainer;

    private AGMFloateGyroscope() {
    }

    public static AGMFloateGyroscope getInstance() {
        if (instance == null) {
            instance = new AGMFloateGyroscope();
        }
        return instance;
    }

    /**
     * 通知陀螺仪浮窗数据变动
     */
    public void onGyroScopeChanged(float velocityX, float velocityY) {
        int maxDistance = mAGMFloateGyroscopeView.getMaxDistance();
        // Example: with maxDistance 100 and velocityX 2, the shift grows by 100 x 2 x 0.01 = 2
        // pixels per call.
        currentShiftX += maxDistance * velocityX * transformFactor;
        currentShiftY += maxDistance * velocityY * transformFactor;

        // The shift is clamped to plus or minus maxDistance, so after subtracting maxDistance the
        // translation stays between -2 x maxDistance and 0. A shift of 150 is cut to 100 and gives
        // translation 0.
        if (Math.abs(currentShiftX) > maxDistance) {
            currentShiftX = currentShiftX < 0.0f ? -maxDistance : maxDistance;
        }

        if (Math.abs(currentShiftY) > maxDistance) {
            currentShiftY = currentShiftY < 0.0f ? -maxDistance : maxDistance;
        }

        mAGMFloateGyroscopeView.setTranslationX((int) currentShiftX - maxDistance);
        mAGMFloateGyroscopeView.setTranslationY((int) currentShiftY - maxDistance);
    }

    public void init(Activity activity) {
        if (mAGMFloateGyroscopeView == null) {
            mAGMFloateGyroscopeView = new AGMFloateGyroscopeView(activity);
        }
    }

    /**
     * 展示浮窗
     *
     * @param activity
     */
    public void show(Activity activity) {
        if (AGMBase.isEnableMonitor) {
            FrameLayout container = ViewUtil.getRoot(activity);

            if (container != null && mAGMFloateGyroscopeView != null) {
                // The view is already attached to this root, so nothing changes.
                if (mAGMFloateGyroscopeView.getParent() == container) {
                    return;
                } else {
                    if (mContainer != null && mAGMFloateGyroscopeView.getParent() == mContainer) {
                        mContainer.removeView(mAGMFloateGyroscopeView);
                    }
                    mContainer = container;

                    // The view is added wherever it has no parent: the first time, and after it
                    // was detached from the previous container.
                    if (mAGMFloateGyroscopeView.getParent() == null) {
                        container.addView(mAGMFloateGyroscopeView);
                    }
                }
            } else {
                // Without a root, or before init has created the view, nothing is attached, but
                // the root is still remembered as the current container.
                mContainer = container;
            }
        }
    }


}
