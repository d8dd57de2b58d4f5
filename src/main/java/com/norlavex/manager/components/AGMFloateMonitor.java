package com.norlavex.manager.components;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.norlavex.manager.views.AGMFloateMonitorView;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ViewUtil;

/**
 * Singleton over the floating monitor (AGMFloateMonitorView), a debug overlay shown only in monitor
 * mode (AGMBase.isEnableMonitor, "OpenGodModeForMagician=true" in egls.prop). Its first line shows
 * the frame timings DemoRenderer passes to setMsg1. It also starts the gyroscope overlay
 * (AGMFloateGyroscope), which nothing else starts.
 */
public class AGMFloateMonitor {

    private static AGMFloateMonitor instance;
    private AGMFloateMonitorView mAGMFloateMonitorView;

    private AGMFloateMonitor() {
    }

    public static AGMFloateMonitor getInstance() {
        if (instance == null) {
            instance = new AGMFloateMonitor();
        }
        return instance;
    }

    public void init(Activity activity) {
        if (mAGMFloateMonitorView == null) {
            mAGMFloateMonitorView = new AGMFloateMonitorView(activity);
        }
        AGMFloateGyroscope.getInstance().init(activity);
    }

    /**
     * 展示浮窗 (仅监控模式)
     */
    public void show(Activity activity) {
        if (AGMBase.isEnableMonitor) {
            AGMFloateGyroscope.getInstance().show(activity);
            FrameLayout container = ViewUtil.getRoot(activity);
            if (container != null && mAGMFloateMonitorView != null && mAGMFloateMonitorView.getParent() != container) {
                AGMTester.printDebug("AGMFloateMonitor -> show()");
                // a new game activity takes the view over from the previous one
                if (mAGMFloateMonitorView.getParent() != null) {
                    ((ViewGroup) mAGMFloateMonitorView.getParent()).removeView(mAGMFloateMonitorView);
                }
                container.addView(mAGMFloateMonitorView);
            }
        }
    }

    /**
     * 设置第一行 (帧耗时), 可在 GL 线程调用
     */
    public void setMsg1(final String msg) {
        final AGMFloateMonitorView view = mAGMFloateMonitorView;
        if (view != null && EglsBase.gameActivity != null) {
            EglsBase.gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    view.setMsg1(msg);
                }
            });
        }
    }
}
