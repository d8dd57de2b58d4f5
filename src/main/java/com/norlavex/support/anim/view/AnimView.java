/*
 * Base frame layout for animation views that holds at most one finish listener; subclasses call
 * notifyAnimFinished() when their animation ends, and nothing happens while no listener is set.
 */
package com.norlavex.support.anim.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * 动画视图基类：动画结束时通知监听者
 */
public class AnimView extends FrameLayout {

    public interface OnAnimFinishListener {
        void onFinished();
    }

    private OnAnimFinishListener onAnimFinishListener;

    public AnimView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnAnimFinishListener(OnAnimFinishListener listener) {
        this.onAnimFinishListener = listener;
    }

    // 子类在动画结束时调用
    protected void notifyAnimFinished() {
        if (onAnimFinishListener != null) {
            onAnimFinishListener.onFinished();
        }
    }
}
