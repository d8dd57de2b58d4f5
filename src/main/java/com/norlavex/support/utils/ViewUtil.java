/*
 * One helper; findViewById's generic return type supplies the FrameLayout cast.
 */
package com.norlavex.support.utils;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * 视图工具
 */
public class ViewUtil {

    /**
     * Activity 的内容根布局(android.R.id.content)
     */
    public static FrameLayout getRoot(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }
}
