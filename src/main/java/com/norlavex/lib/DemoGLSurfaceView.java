/*
 * Turns touch, joystick and gamepad input into native calls and hosts a `DemoRenderer` on a GL
 * surface whose context version and colour depth come from app metadata. Touch actions go to
 * `AGMNativeHelper` pointer calls. For one game type they run at once on the UI thread; otherwise
 * they are queued onto the renderer thread with `queueEvent`. Joystick moves are replayed sample
 * by sample through `processJoystickInput`, which maps the left stick, the hat and an optional
 * right stick to rock and key calls. Per-direction flags remember what was pressed so that a
 * single release is sent when input returns to center.
 */
package com.norlavex.lib;

import android.annotation.TargetApi;
import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.manager.components.AGMTester;
import com.norlavex.manager.input.InputManagerCompat;
import com.norlavex.manager.natives.AGMNativeHelper;
import com.norlavex.support.utils.AppUtil;

public class DemoGLSurfaceView extends GLSurfaceView implements SurfaceHolder.Callback, InputManagerCompat.InputDeviceListener {

    /**
     * Time in ms of the last `ACTION_MOVE`; 0 means no move since the last up or cancel. It only
     * feeds the debug log of move intervals.
     */
    private long lastMoveTime = 0;
    private DemoRenderer mDemoRenderer;
    /**
     * Read from the `EGLS_IS_SUPPORT_RIGHT_STICK` metadata; when false, the Z/RZ axes are never
     * read.
     */
    private boolean isSupportRightStick;

    public DemoGLSurfaceView(Activity activity) {
        super(activity);
        int glVersion = AppUtil.getAppMeta(activity).getInt("EGLS_GL_VERSION", 1);
        setEGLContextClientVersion(glVersion);
        mDemoRenderer = new DemoRenderer(this, activity);
        // Version 2 asks for an RGB565 config; any other value asks for RGB888. Both use a 16-bit
        // depth buffer with no alpha or stencil.
        if (glVersion == 2) {
            setEGLConfigChooser(5, 6, 5, 0, 16, 0);
        } else {
            setEGLConfigChooser(8, 8, 8, 0, 16, 0);
        }
        setRenderer(mDemoRenderer);
        try {
            // If the metadata lookup throws, right-stick support stays off instead of failing
            // construction.
            isSupportRightStick = AppUtil.getAppMeta(activity).getBoolean("EGLS_IS_SUPPORT_RIGHT_STICK", false);
        } catch (Exception e) {
            isSupportRightStick = false;
        }
        // The field is declared further down, but it is assigned here before any input can arrive,
        // so `onGenericMotionEvent` can rely on it being set.
        mInputManagerCompat = InputManagerCompat.Factory.getInputManager(getContext());
        mInputManagerCompat.registerInputDeviceListener(this, null);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        AGMTester.printDebug("DemoGLSurfaceView -> surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        super.surfaceChanged(holder, format, w, h);
        AGMTester.printDebug("DemoGLSurfaceView -> surfaceChanged : w = " + w);
        AGMTester.printDebug("DemoGLSurfaceView -> surfaceChanged : h = " + h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
        AGMTester.printDebug("DemoGLSurfaceView -> surfaceDestroyed");
    }

    /**
     * Every call, including the one from `setFullScreen`, passes through here. On KitKat and later
     * the `AGMBase.VISIBILITY_FULLSCREEN` bits are added to whatever the caller asks for; older
     * versions get the value unchanged.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void setSystemUiVisibility(int visibility) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Always keep the immersive full screen flags on
            super.setSystemUiVisibility(visibility | AGMBase.VISIBILITY_FULLSCREEN);
        } else {
            super.setSystemUiVisibility(visibility);
        }
    }

    private InputManagerCompat mInputManagerCompat;

    @Override
    public boolean onGenericMotionEvent(final MotionEvent event) {
        // Every generic motion event is passed to the compat input manager first, whatever its
        // source, before deciding whether to consume it.
        mInputManagerCompat.onGenericMotionEvent(event);
        int source = event.getSource();
        // All bits of `SOURCE_JOYSTICK` or `SOURCE_GAMEPAD` must be present, and only
        // `ACTION_MOVE` is handled; anything else goes to `super`.
        if ((((source & InputDevice.SOURCE_JOYSTICK)
                == InputDevice.SOURCE_JOYSTICK) ||
                ((source & InputDevice.SOURCE_GAMEPAD)
                        == InputDevice.SOURCE_GAMEPAD)
        ) && event.getAction() == MotionEvent.ACTION_MOVE) {
            int id = event.getDeviceId();
            // An event with device id -1 is not consumed here and falls through to `super`.
            if (-1 != id) {
                // Batched samples are replayed oldest first, then the current sample with position
                // -1. The native side thus sees each intermediate stick position in order before
                // the event is reported as consumed.
                int numHistoricalEvents = event.getHistorySize();
                for (int i = 0; i < numHistoricalEvents; i++) {
                    processJoystickInput(event, i);
                }
                processJoystickInput(event, -1);
                return true;
            }
        }
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent e) {
        // Pointer ids and coordinates are copied into final arrays. The runnables that run later
        // on the GL thread then use the values from when the event arrived, not a `MotionEvent`
        // that may have changed.
        final int pointerNumber = e.getPointerCount();
        final int ids[] = new int[pointerNumber];
        final float x[] = new float[pointerNumber];
        final float y[] = new float[pointerNumber];
        for (int i = 0; i < pointerNumber; ++i) {
            ids[i] = e.getPointerId(i);
            x[i] = e.getX(i);
            y[i] = e.getY(i);
        }
        // `ACTION_MASK` strips the pointer index bits, so that `ACTION_POINTER_DOWN` and
        // `ACTION_POINTER_UP` for any index match their cases.
        switch (e.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                performClick();
                // `ACTION_DOWN` starts a gesture, so the pressed pointer is always at index 0.
                final int id = e.getPointerId(0);
                final float xf = x[0];
                final float yf = y[0];
                // For `TYPE_GAME_ARMED_WARRIORS` the native call runs at once on the UI thread.
                // Every other game type queues it onto the renderer thread, where queued events
                // run in the order they were posted. Each case below repeats this split.
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    AGMNativeHelper.nativePointerPressed(id, (int) xf, (int) yf);
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            AGMNativeHelper.nativePointerPressed(id, (int) xf, (int) yf);
                        }
                    });
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                final int id = e.getPointerId(0);
                final float xf = x[0];
                final float yf = y[0];
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    AGMNativeHelper.nativePointerReleased(id, (int) xf, (int) yf);
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            AGMNativeHelper.nativePointerReleased(id, (int) xf, (int) yf);
                        }
                    });
                }
                // Resetting to 0 makes the first move of the next gesture log a duration of 0.
                lastMoveTime = 0;
                break;
            }
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Shifting the raw action by `ACTION_POINTER_ID_SHIFT` (8) gives the index of the
                // pointer that changed; for example 0x0105 >> 8 = 1, i.e. the second pointer went
                // down.
                final int pointerIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerDown = e.getPointerId(pointerIndex);
                final float xPointerDown = e.getX(pointerIndex);
                final float yPointerDown = e.getY(pointerIndex);
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    AGMNativeHelper.nativePointerPressed(idPointerDown, (int) xPointerDown, (int) yPointerDown);
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            AGMNativeHelper.nativePointerPressed(idPointerDown, (int) xPointerDown, (int) yPointerDown);
                        }
                    });
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                final int pointerIndex = e.getAction() >> MotionEvent.ACTION_POINTER_ID_SHIFT;
                final int idPointerUp = e.getPointerId(pointerIndex);
                final float xPointerUp = e.getX(pointerIndex);
                final float yPointerUp = e.getY(pointerIndex);
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    AGMNativeHelper.nativePointerReleased(idPointerUp, (int) xPointerUp, (int) yPointerUp);
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            AGMNativeHelper.nativePointerReleased(idPointerUp, (int) xPointerUp, (int) yPointerUp);
                        }
                    });
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Logs the ms since the previous move in this gesture, or 0 for the first one.
                AGMTester.printDebug("DemoGLSurfaceView -> onTouchEvent(ACTION_MOVE):duration = " + (lastMoveTime == 0 ? 0 : (System.currentTimeMillis() - lastMoveTime)));
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    // Every pointer is reported as dragged on each move, not only those whose
                    // position changed.
                    for (int i = 0; i < pointerNumber; ++i) {
                        AGMNativeHelper.nativePointerDragged(ids[i], (int) x[i], (int) y[i]);
                    }
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pointerNumber; ++i) {
                                AGMNativeHelper.nativePointerDragged(ids[i], (int) x[i], (int) y[i]);
                            }
                        }
                    });
                }
                lastMoveTime = System.currentTimeMillis();
                break;
            }
            // Cancel reports every pointer still in the event as released.
            case MotionEvent.ACTION_CANCEL: {
                if (AGMBase.gameType == AGMBase.TYPE_GAME_ARMED_WARRIORS) {
                    for (int i = 0; i < pointerNumber; ++i) {
                        AGMNativeHelper.nativePointerReleased(ids[i], (int) x[i], (int) y[i]);
                    }
                } else {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pointerNumber; ++i) {
                                AGMNativeHelper.nativePointerReleased(ids[i], (int) x[i], (int) y[i]);
                            }
                        }
                    });
                }
                lastMoveTime = 0;
                break;
            }
        }
        // Returns true for every action, including unhandled ones. Consuming `ACTION_DOWN` keeps
        // the rest of the gesture coming to this view.
        return true;
    }

    /**
     * The device listeners only log; connecting or removing a controller does not reset
     * `mInputDevice` or the pressed flags.
     */
    @Override
    public void onInputDeviceAdded(int deviceId) {
        AGMTester.printDebug("DemoGLSurfaceView -> onInputDeviceAdded");
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {
        AGMTester.printDebug("DemoGLSurfaceView -> onInputDeviceChanged");
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        AGMTester.printDebug("DemoGLSurfaceView -> onInputDeviceRemoved");
    }

    /**
     * Delegates to the renderer, which ends by killing the process, so this call does not return
     * normally.
     */
    public void finishRender() {
        mDemoRenderer.finishRender();
    }

    /**
     * Below KitKat this does nothing. On KitKat and later the requested flags also pass through
     * the `setSystemUiVisibility` override above.
     */
    public void setFullScreen() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setSystemUiVisibility(SYSTEM_UI_FLAG_LAYOUT_STABLE | SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | SYSTEM_UI_FLAG_FULLSCREEN | SYSTEM_UI_FLAG_IMMERSIVE | SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * Each flag records that a key-down or non-zero rock was last sent for that input. A centered
     * sample then sends one release only if the flag is set, and clears it.
     */
    private boolean isPressedUp;
    private boolean isPressedDown;
    private boolean isPressedLeft;
    private boolean isPressedRight;
    private boolean isPressedFirstAxis;
    private boolean isPressedSecAxis;
    /**
     * Taken from the first joystick event and reused for every later event, whichever device sends
     * them.
     */
    private InputDevice mInputDevice;

    /**
     * Handles one sample (`historyPos` ≥ 0 for a batched sample, -1 for the current one) in three
     * stages: left stick, hat, then right stick if enabled.
     */
    private void processJoystickInput(MotionEvent event, int historyPos) {
        if (mInputDevice == null) {
            mInputDevice = event.getDevice();
        }
        float halfX;
        float halfY;
        halfX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_X, historyPos);
        halfY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Y, historyPos);
        // Both axes inside the flat zone count as centered; (0,0) is sent only if the stick was
        // active, so repeated centered samples send nothing.
        if (halfX == 0 && halfY == 0) {
            if (isPressedFirstAxis) {
                AGMNativeHelper.nativeKeyRock(0, 0);
                isPressedFirstAxis = false;
            }
        } else {
            // Scales the axis value by 0x10000; for example 0.5 becomes 32768 and -1.0 becomes
            // -65536.
            int x = (int) (0x10000 * halfX);
            int y = (int) (0x10000 * halfY);
            // Dead zone: when both scaled values are within ±4000, (0,0) is sent on every such
            // sample, even if already released. For example, 0.05 scales to 3276 and is treated as
            // centered.
            if (Math.abs(x) <= 4000 && Math.abs(y) <= 4000) {
                AGMNativeHelper.nativeKeyRock(0, 0);
                isPressedFirstAxis = false;
            } else {
                AGMNativeHelper.nativeKeyRock(x, y);
                isPressedFirstAxis = true;
            }
        }
        // Hat X below 0 maps to left and above 0 to right; hat Y below 0 maps to up and above 0 to
        // down.
        float z = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_X, historyPos);
        float w = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_HAT_Y, historyPos);
        // A fully centered hat releases each direction still marked as pressed, one key-up per
        // direction.
        if (z == 0 && w == 0) {
            if (isPressedLeft) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
                isPressedLeft = false;
            }
            if (isPressedRight) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
                isPressedRight = false;
            }
            if (isPressedDown) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
                isPressedDown = false;
            }
            if (isPressedUp) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_UP);
                isPressedUp = false;
            }
        } else {
            // While the hat is off center, key-down is sent on every sample, not just on
            // transitions; a direction that was marked pressed and is no longer held is released.
            if (z < 0) {
                AGMNativeHelper.nativeKeyDown(KeyEvent.KEYCODE_DPAD_LEFT);
                isPressedLeft = true;
            } else if (isPressedLeft) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_LEFT);
                isPressedLeft = false;
            }
            if (z > 0) {
                AGMNativeHelper.nativeKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT);
                isPressedRight = true;
            } else if (isPressedRight) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT);
                isPressedRight = false;
            }
            if (w > 0) {
                AGMNativeHelper.nativeKeyDown(KeyEvent.KEYCODE_DPAD_DOWN);
                isPressedDown = true;
            } else if (isPressedDown) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_DOWN);
                isPressedDown = false;
            }
            if (w < 0) {
                AGMNativeHelper.nativeKeyDown(KeyEvent.KEYCODE_DPAD_UP);
                isPressedUp = true;
            } else if (isPressedUp) {
                AGMNativeHelper.nativeKeyUp(KeyEvent.KEYCODE_DPAD_UP);
                isPressedUp = false;
            }
        }
        // The right stick follows the same flat-zone and ±4000 rules as the left stick, but
        // reports through `nativeKeyRockSecond` and `isPressedSecAxis`.
        if (isSupportRightStick) {
            halfX = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_Z, historyPos);
            halfY = getCenteredAxis(event, mInputDevice, MotionEvent.AXIS_RZ, historyPos);
            if (halfX == 0 && halfY == 0) {
                if (isPressedSecAxis) {
                    AGMNativeHelper.nativeKeyRockSecond(0, 0);
                    isPressedSecAxis = false;
                }
            } else {
                int x = (int) (0x10000 * halfX);
                int y = (int) (0x10000 * halfY);
                if (Math.abs(x) <= 4000 && Math.abs(y) <= 4000) {
                    AGMNativeHelper.nativeKeyRockSecond(0, 0);
                    isPressedSecAxis = false;
                } else {
                    AGMNativeHelper.nativeKeyRockSecond(x, y);
                    isPressedSecAxis = true;
                }
            }
        }
    }

    /**
     * Returns the axis value only when it lies beyond the device's flat range, otherwise 0. For
     * example, with flat 0.1 a reading of 0.08 gives 0. It also returns 0 when the device has no
     * range for that axis and source. A negative `historyPos` reads the current value instead of a
     * batched one.
     */
    private float getCenteredAxis(MotionEvent event,
                                  InputDevice device, int axis, int historyPos) {
        final InputDevice.MotionRange range =
                device.getMotionRange(axis, event.getSource());

        if (range != null) {
            final float flat = range.getFlat();
            final float value =
                    historyPos < 0 ? event.getAxisValue(axis) :
                            event.getHistoricalAxisValue(axis, historyPos);
            if (Math.abs(value) > flat) {
                return value;
            }
        }
        return 0;
    }

    public static native void nativeKeyDown(int keyCode);

    public static native void nativeKeyRock(int halfX, int halfY);

    public static native void nativeKeyRockSecond(int halfX, int halfY);

    public static native void nativeKeyUp(int keyCode);

    public static native void nativePause();

    public static native void nativePointerDragged(int id, int x, int y);

    public static native void nativePointerPressed(int id, int x, int y);

    public static native void nativePointerReleased(int id, int x, int y);

    public static native void nativeResume();

    public static native void nativeSetGyro(float x, float y, float z);

    public static native void nativeSetString(String name, String desc);

    public static native void nativeSetVirtualPointerEnable(int i);

    public static native void nativeStop();

    public static native void nativeVirtualPointerDragged(int x, int y);

    public static native void nativeVirtualPointerMove(int x, int y);

    public static native void nativeVirtualPointerPressed(int x, int y);

    public static native void nativeVirtualPointerReleased(int x, int y);

}
