/*
 * Forwards engine calls to static natives, guarded by one volatile load flag. Calls made before
 * setLoaded(true), or after setLoaded(false), are dropped, and getters return 0 or an empty string
 * instead. Settings can be recorded into the cache before the engine exists and replayed in one
 * pass once it is loaded.
 */
package com.norlavex.manager.natives;

import com.norlavex.lib.DemoGLSurfaceView;
import com.norlavex.lib.DemoRenderer;

import java.util.HashMap;
import java.util.Map;

/**
 * Java side of the engine library. Every call goes to the natives declared in DemoRenderer and
 * DemoGLSurfaceView, but only after setLoaded(true), once the library is loaded; before that the
 * calls do nothing and return empty values. setNativeCache keeps key/value pairs here until
 * uploadNativeCache hands them all to the engine through nativeSetString.
 */
public class AGMNativeHelper {

    /**
     * Volatile, so a change made on one thread is seen by the render and UI threads without
     * locking.
     */
    private static volatile boolean isLoaded = false;

    /**
     * Guarded by its own monitor in both writer and uploader. Entries are never removed, so every
     * upload resends all keys ever set.
     */
    private static final HashMap<String, String> nativeCache = new HashMap<String, String>();

    public interface OnNativeInitListener {

        void onSuccess();

        void onFail();
    }

    public static void setLoaded(boolean loaded) {
        isLoaded = loaded;
    }

    public static void setNativeCache(String key, String value) {
        synchronized (nativeCache) {
            // A null value is stored as an empty string, so the native call never receives null. A
            // repeated key replaces the earlier value.
            nativeCache.put(key, value == null ? "" : value);
        }
    }

    public static void uploadNativeCache() {
        // Before loading, nothing is sent and the cache is kept, so a later call after
        // setLoaded(true) sends it all.
        if (!isLoaded) {
            return;
        }
        synchronized (nativeCache) {
            // HashMap order is not fixed, so keys reach the engine in no set order. The lock is
            // held across the native calls, so setNativeCache waits until the upload ends.
            for (Map.Entry<String, String> entry : nativeCache.entrySet()) {
                DemoGLSurfaceView.nativeSetString(entry.getKey(), entry.getValue());
            }
        }
    }

    public static void nativeInit(int width, int height, OnNativeInitListener listener) {
        // When not loaded, the listener is not called at all: neither onSuccess nor onFail.
        if (!isLoaded) {
            return;
        }
        // The native result picks the callback; a null listener just skips reporting it.
        boolean result = DemoRenderer.nativeInit(width, height);
        if (listener != null) {
            if (result) {
                listener.onSuccess();
            } else {
                listener.onFail();
            }
        }
    }

    public static void nativeDone() {
        if (isLoaded) {
            DemoRenderer.nativeDone();
        }
    }

    public static int nativeGetInputState() {
        // Before loading these return 0 and an empty string without touching the native side.
        return isLoaded ? DemoRenderer.nativeGetInputState() : 0;
    }

    public static String nativeGetMessage() {
        return isLoaded ? DemoRenderer.nativeGetMessage() : "";
    }

    public static void nativeRender() {
        if (isLoaded) {
            DemoRenderer.nativeRender();
        }
    }

    public static void nativeRunScript(String scriptName, String parameter) {
        if (isLoaded) {
            DemoRenderer.nativeRunScript(scriptName, parameter);
        }
    }

    public static void nativeSendResult(String result) {
        if (isLoaded) {
            DemoRenderer.nativeSendResult(result);
        }
    }

    public static void nativeKeyDown(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyDown(keyCode);
        }
    }

    public static void nativeKeyUp(int keyCode) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyUp(keyCode);
        }
    }

    public static void nativeKeyRock(int halfX, int halfY) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRock(halfX, halfY);
        }
    }

    public static void nativeKeyRockSecond(int halfX, int halfY) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeKeyRockSecond(halfX, halfY);
        }
    }

    public static void nativePointerPressed(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerPressed(id, x, y);
        }
    }

    public static void nativePointerReleased(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerReleased(id, x, y);
        }
    }

    public static void nativePointerDragged(int id, int x, int y) {
        if (isLoaded) {
            DemoGLSurfaceView.nativePointerDragged(id, x, y);
        }
    }

    public static void nativePause() {
        if (isLoaded) {
            DemoGLSurfaceView.nativePause();
        }
    }

    public static void nativeResume() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeResume();
        }
    }

    public static void nativeStop() {
        if (isLoaded) {
            DemoGLSurfaceView.nativeStop();
        }
    }

    public static void nativeSetGyro(float x, float y, float z) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetGyro(x, y, z);
        }
    }

    public static void nativeSetString(String name, String desc) {
        if (isLoaded) {
            DemoGLSurfaceView.nativeSetString(name, desc);
        }
    }
}
