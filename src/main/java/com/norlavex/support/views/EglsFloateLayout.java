/*
 * Moves the layout with a finger. ACTION_DOWN records the touch's screen position and the view's x
 * and y; ACTION_MOVE places the view at those plus the finger's travel once that travel passes the
 * touch slop; ACTION_UP or ACTION_CANCEL ends the drag. isMoving reports a drag in progress, and
 * setEnableMove(false) keeps the view still while it goes on taking the touches.
 */
package com.norlavex.support.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 悬浮布局：允许移动时可以用手指拖动
 */
public class EglsFloateLayout extends FrameLayout {
    private boolean isEnableMove = true;
    private boolean isMoving = false;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;

    public EglsFloateLayout(Context context) {
        super(context);
    }

    public EglsFloateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EglsFloateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setEnableMove(boolean isEnableMove) {
        this.isEnableMove = isEnableMove;
    }

    // 正在被拖动
    public boolean isMoving() {
        return isMoving;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Screen coordinates are used because the view's own coordinates shift as it moves
                // under the finger.
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                isMoving = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: down at raw x 100 with the view at x 50, finger now at 130, slop 24: dx
                // 30 passes the slop and the view goes to x 80.
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // 超过触摸阈值才算拖动
                if (isEnableMove && (isMoving || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    isMoving = true;
                    setX(downX + dx);
                    setY(downY + dy);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isMoving = false;
                break;
        }
        // Returning true for every action, ACTION_DOWN included, is what keeps the later MOVE and
        // UP events coming here.
        return true;
    }
}
