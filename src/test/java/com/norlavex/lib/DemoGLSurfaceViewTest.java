/*
 * Runs one long scenario on the host that EngineDevice starts: touches, a gamepad button and
 * stick, frame pacing, then Back and the engine's exit input state. Each step is checked in the
 * engine's call log (engine_calls.log) or on screen. Most checks poll the log, because the calls
 * arrive through other threads and files; the hat check clears the log and reads it at once.
 * tearDown finishes the activity so the renderer's poll thread stops.
 */
package com.norlavex.lib;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.norlavex.manager.components.AGMBase;
import com.norlavex.support.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInputDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Touches, gamepad keys and sticks reach the engine's input natives; Back and the engine's
 * exit input state reach the game.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoGLSurfaceViewTest {

    private EngineDevice device;

    @After
    public void tearDown() {
        if (device != null) {
            device.finish();
        }
    }

    @Test
    public void touchesKeysAndSticksReachTheEngine() throws Exception {
        device = new EngineDevice(1000);
        device.start();
        DemoGLSurfaceView view = device.gameView();
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        // Pointer index 1 is packed into the action's index bits, so this is the second finger
        // going down; it is logged as id 1 at (30, 40).
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 30, 40));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 11, 21, 31, 41));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 12, 22));
        // CANCEL is expected to reach the engine as a release of pointer 0, just like UP.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, 13, 23));
        // waitForLog checks only that every line is present, not their order.
        EngineDevice.waitForLog("nativePointerPressed 0 10 20", "nativePointerPressed 1 30 40", "nativePointerDragged 0 11 21",
                "nativePointerDragged 1 31 41", "nativePointerReleased 1 31 41", "nativePointerReleased 0 12 22",
                "nativePointerReleased 0 13 23");

        // gamepad button, then the left stick and the hat pushed and let go
        KeyEvent button = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 5, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // Device id 5 and the gamepad source mark this key as a pad's; the log then shows the
        // joypad flag switched on and keycode 96, KEYCODE_BUTTON_A.
        device.activity.dispatchKeyEvent(button);
        device.activity.dispatchKeyEvent(KeyEvent.changeAction(button, KeyEvent.ACTION_UP));
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        // addMotionRange is not public, so reflection gives the pad ranges of -1 to 1 on both
        // stick axes and both hat axes.
        Method addMotionRange = InputDevice.class.getDeclaredMethod("addMotionRange", int.class, int.class, float.class,
                float.class, float.class, float.class, float.class);
        addMotionRange.setAccessible(true);
        for (int axis : new int[]{MotionEvent.AXIS_X, MotionEvent.AXIS_Y, MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y}) {
            addMotionRange.invoke(pad, axis, InputDevice.SOURCE_JOYSTICK, -1f, 1f, 0.1f, 0f, 0f);
        }
        Field inputDevice = DemoGLSurfaceView.class.getDeclaredField("mInputDevice");
        inputDevice.setAccessible(true);
        // The view reads axis ranges from its mInputDevice field, so the built pad is placed there
        // directly.
        inputDevice.set(view, pad);
        // Stick at (0.5, -0.5) with the hat pushed left: rock values 32768 and -32768, and key 21
        // (KEYCODE_DPAD_LEFT) pressed.
        view.dispatchGenericMotionEvent(stick(0.5f, -0.5f, -1f));
        view.dispatchGenericMotionEvent(stick(0f, 0f, 0f));
        EngineDevice.waitForLog("nativeSetString joypad true", "nativeKeyDown 96", "nativeKeyUp 96", "nativeKeyRock 32768 -32768",
                "nativeKeyDown 21", "nativeKeyRock 0 0", "nativeKeyUp 21");
        // the hat moved from left straight to right lets left go
        new File(EngineDevice.dir(), "engine_calls.log").delete();
        // After the log is cleared, the exact ordered list below holds only these two events, and
        // it is read without waiting.
        view.dispatchGenericMotionEvent(stick(0f, 0f, -1f));
        view.dispatchGenericMotionEvent(stick(0f, 0f, 1f));
        // 22 is KEYCODE_DPAD_RIGHT; the release of 21 has to come before it.
        assertEquals(Arrays.asList("nativeKeyDown 21", "nativeKeyUp 21", "nativeKeyDown 22"), EngineDevice.log());

        // a frame limit (here 10 fps) paces every frame to its interval, not every second one
        Field fpsInterval = DemoRenderer.class.getDeclaredField("fpsInterval");
        fpsInterval.setAccessible(true);
        fpsInterval.setInt(EngineDevice.getField(view, "mDemoRenderer"), 100);
        long begin = System.currentTimeMillis();
        for (int i = 0; i < 4; i++) {
            device.frame();
        }
        // Four frames at 100 ms take about 400 ms; 350 leaves slack, while pacing only every
        // second frame would give about 200 and fail.
        assertTrue(System.currentTimeMillis() - begin >= 350);
        // 16 ms brings back fast frames for the waits below, which draw a frame on each poll.
        fpsInterval.setInt(EngineDevice.getField(view, "mDemoRenderer"), 16);

        // Back asks the game; the engine's input state 3 runs its exit dialog script
        device.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Sets the engine's input state to 3 through the command file; frames() draws frames until
        // the host has answered.
        EngineDevice.command("state 3");
        frames("nativeRunScript System_back_sdk ", "nativeRunScript System_showExitDialog 0");
        // ... or, in a game of type 1, shows the exit dialog
        AGMBase.gameType = 1;
        EngineDevice.command("state 3");
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                device.frame();
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        assertEquals("Do you want to exit the game?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    /**
     * Waits, drawing one GL frame on each poll, until the log holds every given line in any order.
     */
    private void frames(final String... lines) {
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                device.frame();
                return EngineDevice.log().containsAll(java.util.Arrays.asList(lines));
            }
        });
    }

    /**
     * Each pair of values becomes one pointer, ids counted from 0: touch(MOVE, 11, 21, 31, 41)
     * gives pointer 0 at (11, 21) and pointer 1 at (31, 41); an odd last value is dropped.
     */
    private static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    /**
     * One joystick event with the left stick at (x, y) and the hat's x; the hat's y stays 0, and
     * device id 5 matches the gamepad key.
     */
    private static MotionEvent stick(float x, float y, float hatX) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, properties, coords, 0, 0, 1, 1, 5, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }
}
