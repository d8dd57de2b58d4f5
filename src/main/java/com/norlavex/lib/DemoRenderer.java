/*
 * Drives a native engine from the GL thread and polls it for messages on a background thread. When
 * the surface is created, a thread starts that, while `isRunning` is true, fetches native messages
 * and passes non-empty ones to `AGMHelper.onCommand`, sleeping `fpsInterval` ms between polls.
 * Each surface change orders width and height to match the orientation, sets the viewport and
 * calls `nativeInit`; a failure callback retries the same init. Each frame renders natively and
 * reads input state, sleeping to honour an FPS limit from metadata. `finishRender` stops both
 * loops, calls `nativeDone` and kills the process.
 */
package com.norlavex.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMFloateMonitor;
import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.utils.AppUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class DemoRenderer implements GLSurfaceView.Renderer {

    /**
     * Static, so it is shared by all instances; the last one constructed overwrites it, and
     * `finishRender` clears it.
     */
    private static SurfaceView mSurfaceView = null;
    private Activity mActivity;
    private AGMNativeHelper.OnNativeInitListener mOnNativeInitListener = null;
    private int screenWidth = 0, screenHeight = 0;
    private boolean isRunning = false;
    private boolean isExitGame = false;
    private long lastDrawIntervalTime = 0;
    private long lastLoopIntervalTime = 0;
    /**
     * Milliseconds per frame, also used as the message-poll interval; at 16 or below, frames are
     * not throttled.
     */
    private int fpsInterval = 16;//默认60fps
    /**
     * Only values from 1 to 99 change the interval; for example, 30 gives 1000 / 30 = 33 ms. Zero,
     * negatives and 100 or more keep 16 ms.
     */
    private int fpsLimit = -1;
    /**
     * Counts down from 10 to 1 and then resets. The monitor text is set only when it reads 10,
     * which is once every 10 frames.
     */
    private int loopTime = 10;
    private Runnable mRunnable;

    public DemoRenderer(SurfaceView surfaceView, Activity activity) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        fpsLimit = AppUtil.getAppMeta(mActivity).getInt("EGLS_FPS_LIMIT", -1);
        if (fpsLimit > 0 && fpsLimit < 100) {
            fpsInterval = 1000 / fpsLimit;
        }
        // `onFail` calls `nativeInit` again with the latest size and this same listener, so each
        // reported failure triggers another attempt, with no limit on retries.
        mOnNativeInitListener = new AGMNativeHelper.OnNativeInitListener() {
            @Override
            public void onSuccess() {
                AGMTester.printDebug("OnNativeInitListener -> onSuccess");
            }

            @Override
            public void onFail() {
                AGMTester.printDebug("OnNativeInitListener -> onFail : screenWidth = " + screenWidth);
                AGMTester.printDebug("OnNativeInitListener -> onFail : screenHeight = " + screenHeight);
                AGMNativeHelper.nativeInit(screenWidth, screenHeight, mOnNativeInitListener);
            }
        };
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        AGMTester.printDebug("DemoRenderer -> onSurfaceCreated");
        // A new runnable is built on every surface creation, but a thread is started only when
        // none is running, so recreating the surface does not start a second poller. Exceptions,
        // including an interrupted sleep, are printed and the loop continues.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                while (isRunning) {
                    try {
                        String content = AGMNativeHelper.nativeGetMessage();
                        if (!TextUtils.isEmpty(content)) {
                            AGMTester.printDebug("DemoRenderer -> onSurfaceCreated(),mRunnable,content==" + content);
                            AGMHelper.getInstance().onCommand(content);
                        }
                        Thread.sleep(fpsInterval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        if (!isRunning) {
            isRunning = true;
            new Thread(mRunnable).start();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        // A size that does not match the orientation is swapped without a temporary variable. For
        // example, 1080x1920 in landscape gives w = 3000, h = 3000 - 1920 = 1080, w = 3000 - 1080
        // = 1920.
        Configuration configuration = mActivity.getResources().getConfiguration();
        if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (screenHeight > screenWidth) {
                screenWidth = screenWidth + screenHeight;
                screenHeight = screenWidth - screenHeight;
                screenWidth = screenWidth - screenHeight;
            }
        } else if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (screenHeight < screenWidth) {
                screenHeight = screenWidth + screenHeight;
                screenWidth = screenHeight - screenWidth;
                screenHeight = screenHeight - screenWidth;
            }
        }
        AGMTester.printDebug("DemoRenderer -> onSurfaceChanged():screenWidth = " + screenWidth);
        AGMTester.printDebug("DemoRenderer -> onSurfaceChanged():screenHeight = " + screenHeight);
        gl10.glViewport(0, 0, screenWidth, screenHeight);
        // Runs on every surface change, using the orientation-corrected size that also set the
        // viewport.
        AGMNativeHelper.nativeInit(screenWidth, screenHeight, mOnNativeInitListener);
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Once `finishRender` sets `isExitGame`, frames draw nothing.
        if (!isExitGame) {
            long currentDrawTime = System.currentTimeMillis();
            if (fpsInterval <= 16) {
                AGMNativeHelper.nativeRender();
                AGMHelper.getInstance().receiveInputState();
                lastDrawIntervalTime = System.currentTimeMillis() - currentDrawTime;
            } else {
                AGMNativeHelper.nativeRender();
                AGMHelper.getInstance().receiveInputState();
                // Sleeps for the interval minus this frame's measured time, taken before the
                // sleep. With 33 ms and a 10 ms frame, it sleeps 23 ms.
                lastDrawIntervalTime = System.currentTimeMillis() - currentDrawTime;
                if (lastDrawIntervalTime < fpsInterval) {
                    try {
                        Thread.sleep(fpsInterval - lastDrawIntervalTime);
                    } catch (Exception e) {
                    }
                }
            }
            if (AGMBase.isEnableMonitor) {
                if (loopTime == 10) {
                    // Shows the gap between the end of the previous frame and the start of this
                    // one (0 on the first frame), then this frame's render plus input time.
                    AGMFloateMonitor.getInstance().setMsg1("onDrawFrame : " + (lastLoopIntervalTime == 0 ? 0 : (currentDrawTime - lastLoopIntervalTime)) + " / " + lastDrawIntervalTime);
                }
            }
            loopTime--;
            if (loopTime == 0) {
                loopTime = 10;
            }
            lastLoopIntervalTime = System.currentTimeMillis();
        }
    }

    /**
     * Stops the frame work and the poll loop, then calls `nativeDone` and kills the app's own
     * process; callers never see a normal return.
     */
    public void finishRender() {
        isExitGame = true;
        isRunning = false;
        mSurfaceView = null;
        AGMNativeHelper.nativeDone();
        android.os.Process.killProcess(android.os.Process.myPid());
    }


    public static native void nativeDone();

    public static native int nativeGetInputState();

    public static native String nativeGetInputString();

    public static native int nativeGetJniInterfaceVersion();

    public static native String nativeGetMessage();

    public static native String nativeGetWord(int i);

    public static native String nativeGetWords(String str);

    public static native boolean nativeInit(int width, int height);

    public static native void nativeReload(int width, int height);

    public static native void nativeRender();

    public static native void nativeResize(int width, int height);

    public static native void nativeRunScript(String fileName, String content);

    public static native void nativeRunScriptByteArray(String scripName, byte[] scriptBytes);

    public static native void nativeSendRecordData(byte[] bArr);

    public static native void nativeSendResult(String str);

    public static native void nativeSetAssetMgr(AssetManager assets);

    public static native void nativeUpdate();

}
