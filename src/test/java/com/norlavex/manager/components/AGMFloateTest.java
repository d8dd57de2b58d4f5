/*
 * Three Robolectric scenarios on the host that EngineDevice starts: engine commands opening and
 * closing the floating input box, video played floating or in its own activity, and monitor mode
 * turned on by an egls.prop file. Commands go in through EngineDevice.command, and results are
 * read back from the engine's call log, which calls() joins into one text. waitFor keeps running
 * the main looper until the host's background work shows. start and finish reset the AGMBase
 * monitor and log flags so they do not carry over between tests.
 */
package com.norlavex.manager.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlavex.lib.EngineDevice;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.manager.views.AGMFloateGyroscopeView;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.manager.views.AGMFloateMediaPlayer;
import com.norlavex.manager.views.AGMFloateMonitorView;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.ViewUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Text input, video and monitor mode of the engine host, from TestActivity through
 * AGMHelper, the engine stand-in's commands (engine_commands.txt) and what it was told
 * (engine_calls.log).
 */
@RunWith(RobolectricTestRunner.class)
public class AGMFloateTest {

    /**
     * Both are set in start(), which each test calls first, so finish can rely on device.
     */
    private EngineDevice device;
    private TestActivity activity;

    @After
    public void finish() {
        device.finish();
        // These statics outlive the activity, so monitor mode and logging are turned back off for
        // the next test.
        AGMBase.isEnableMonitor = false;
        AGMBase.isEnablePrintLog = false;
        AGMTester.setPrint(false);
    }

    @Test
    public void engineInputRequestsOpenTheBoxAndTheTypedTextReachesTheEngine() throws Exception {
        // false: no egls.prop, so the host starts without monitor mode.
        start(false);
        FrameLayout root = ViewUtil.getRoot(activity);
        assertNull("no monitor outside monitor mode", find(root, AGMFloateMonitorView.class));

        // TestActivity's sdkInit opens an empty box at once; 300: text split over several fields,
        // type 5 (password), max length 8
        final AGMFloateInputBox box = find(root, AGMFloateInputBox.class);
        assertEquals("", box.getText());
        // The command is read and applied off the test thread, so the box is polled for the new
        // text.
        engine("300@a@b@5@8");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return box.getText().equals("a@b");
            }
        });
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box.getEditText().getInputType());
        assertTrue(box.getEditText().getTransformationMethod() instanceof PasswordTransformationMethod);
        // Nine digits against a max length of 8: the ninth is dropped.
        box.getEditText().setText("123456789");
        assertEquals("max length holds", "12345678", box.getText());

        // 301 closes it and hands nothing over
        engine("301");
        // Waits for the box to leave the view tree before checking that no result was sent.
        waitFor(detached(box));
        assertFalse(calls().contains("nativeSendResult"));

        // 303: URL-encoded text, e-mail type; confirm hands the typed text to the engine
        engine("303@hi%20there@4@20");
        waitFor(attached(box));
        assertEquals("hi there", box.getText());
        // Only the input class is compared; the mask strips the variation bits.
        assertEquals(InputType.TYPE_CLASS_TEXT, box.getEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        box.getEditText().setText("me@example.org");
        box.getConfirmButton().performClick();
        // Confirm detaches the box at once, with no wait.
        assertNull(box.getParent());
        // calls() ends each log line with a newline, so this matches a line ending in the full
        // typed text.
        assertTrue(calls().contains("nativeSendResult me@example.org\n"));

        // the engine's input state 2 finishes an open box the same way
        engine("303@draft@0@20");
        waitFor(attached(box));
        // The wait draws a frame on each poll so the state change can be acted on.
        engine("state 2");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                device.frame();
                return calls().contains("nativeSendResult draft\n");
            }
        });
        // Runs UI work still queued after the result was logged, then checks that the box is gone.
        idle();
        assertNull(box.getParent());

        // so does Back while typing
        engine("303@back@0@20");
        waitFor(attached(box));
        // Back arrives as an ACTION_UP through onKeyPreIme, the route it takes while the soft
        // keyboard is open; no wait follows it.
        box.getEditText().onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertNull(box.getParent());
        assertTrue(calls().contains("nativeSendResult back\n"));

        // a hardware keyboard's typing reaches OnAGMHelperListener.onTypeContentChanged
        TextView typed = new TextView(activity);
        set(activity, "tv", typed);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_H));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_H));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_I));
        assertEquals("hi", typed.getText().toString());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        assertEquals("h", typed.getText().toString());
    }

    @Test
    public void videosPlayFloatingOrInTheirActivityAndRunTheCallbackScript() throws Exception {
        start(false);
        final FrameLayout root = ViewUtil.getRoot(activity);
        // True once a media player view is anywhere under the content root.
        Callable<Boolean> playing = new Callable<Boolean>() {
            public Boolean call() {
                return find(root, AGMFloateMediaPlayer.class) != null;
            }
        };

        // 150 mode 1 without a callback script: Back closes the player
        AGMBase.videoCallbackScript = "";
        engine("150@intro.mp4@0@true@0@0@0@1@1@1");
        waitFor(playing);
        // Back is consumed and closes the player at once, and never reaches the game's back
        // script.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(find(root, AGMFloateMediaPlayer.class));
        assertFalse(calls().contains("System_back_sdk"));

        // 153 with skip: the skip button runs the callback script and closes the player
        engine("153@video_done@intro.mp4@0@0@1@1@false@true@true");
        waitFor(playing);
        AGMFloateMediaPlayer player = find(root, AGMFloateMediaPlayer.class);
        // The player gets the file's path under externalFileDir, not the bare name from the
        // command.
        assertEquals(EglsBase.externalFileDir + File.separator + "intro.mp4", shadowOf(find(player, VideoView.class)).getVideoURIString());
        // The skip button is found by its localized label.
        findText(player, activity.getString(com.norlavex.support.R.string.egls_support_video_skip)).performClick();
        assertNull(player.getParent());
        assertTrue(calls().contains("nativeRunScript video_done 0\n"));

        // 153 again: Back runs the callback script, the end of the video runs it and closes
        engine("153@video_end@intro.mp4@0@0@1@1@false@false@false");
        waitFor(playing);
        player = find(root, AGMFloateMediaPlayer.class);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(calls().contains("nativeRunScript video_end 0\n"));
        ShadowVideoView video = shadowOf(find(player, VideoView.class));
        // The shadow plays nothing, so the completion listener is called directly, as if the video
        // had ended.
        video.getOnCompletionListener().onCompletion(null);
        assertNull(player.getParent());
        // Two runs: one from Back, one from the end of the video.
        assertEquals(2, count(calls(), "nativeRunScript video_end 0\n"));

        // 150 mode 0 opens AGMVideoPlayActivity with the released file and the frame
        engine("150@intro.mp4@0@true@0@0.25@0@0.5@1@0");
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so the poll that finds it
                // keeps it in started.
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        assertEquals(AGMVideoPlayActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(EglsBase.externalFileDir + File.separator + "intro.mp4", started[0].getStringExtra("videoPath"));
        assertEquals(0.25f, started[0].getFloatExtra("scaleX", 0f), 0f);
        assertEquals(0.5f, started[0].getFloatExtra("scaleW", 0f), 0f);
        // on a device that reports its orientation, the page follows it until the page closes
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Adding an accelerometer makes this a device that reports its orientation; the listener
        // count is read before the page starts.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        int listeners = shadowOf(sensors).getListeners().size();
        ActivityController<AGMVideoPlayActivity> page = Robolectric.buildActivity(AGMVideoPlayActivity.class, started[0]).setup();
        // setup() runs create through resume; the page adds exactly one listener, and destroying
        // it removes that listener again.
        assertEquals(listeners + 1, shadowOf(sensors).getListeners().size());
        page.pause().stop().destroy();
        assertEquals(listeners, shadowOf(sensors).getListeners().size());
    }

    @Test
    public void monitorModeShowsMonitorAndGyroscopeWithFrameTimingsAndLogging() throws Exception {
        // true writes egls.prop with both god-mode flags before the host starts.
        start(true);
        FrameLayout root = ViewUtil.getRoot(activity);
        AGMFloateMonitorView monitor = find(root, AGMFloateMonitorView.class);
        AGMFloateGyroscopeView gyroscope = find(root, AGMFloateGyroscopeView.class);
        assertNotNull(monitor);
        assertNotNull(gyroscope);

        // A frame and then an idle let the monitor show that frame's timing on its first message
        // line.
        device.frame();
        idle();
        TextView msg1 = monitor.findViewById(com.norlavex.agm.R.id.tv_floatemonitor_msg1);
        assertTrue(msg1.getText().toString().startsWith("onDrawFrame : "));

        // the gyroscope broadcast moves the overlay as well as telling the engine
        Intent gyro = new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
        gyro.putExtra("angularVelocityX", 10f);
        gyro.putExtra("angularVelocityY", 0f);
        activity.sendBroadcast(gyro);
        idle();
        // Example: with a max distance of 200, (int)(200 × 10 × 0.01) − 200 = −180 is the expected
        // x offset.
        assertEquals((int) (gyroscope.getMaxDistance() * 10f * 0.01f) - gyroscope.getMaxDistance(), gyroscope.getTranslationX(), 0f);
        // Matched without a trailing newline, so the line may carry arguments.
        assertTrue(calls().contains("nativeSetGyro"));

        // OpenGodModeForWarrior: logging on, for the host and for the engine
        assertTrue(AGMBase.isEnablePrintLog);
        assertTrue(calls().contains("nativeSetString log true\n"));
        // shown for another activity, both move over to it
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        AGMFloateMonitor.getInstance().show(other);
        assertNotNull(find(ViewUtil.getRoot(other), AGMFloateMonitorView.class));
        assertNotNull(find(ViewUtil.getRoot(other), AGMFloateGyroscopeView.class));
    }

    // ---- the device's part: EngineDevice, and egls.prop for monitor mode ----

    private void start(boolean monitorMode) throws Exception {
        // Built first: it clears the host's statics and mounts external storage, where the prop
        // file then goes.
        device = new EngineDevice(1000);
        // Reset here as well, since resetStatics does not clear these two flags.
        AGMBase.isEnableMonitor = false;
        AGMBase.isEnablePrintLog = false;
        if (monitorMode) {
            // Written before device.start(), which launches the host that reads it.
            File prop = new File(Environment.getExternalStorageDirectory(), "EGLS/egls.prop");
            prop.getParentFile().mkdirs();
            FileWriter writer = new FileWriter(prop);
            writer.write("OpenGodModeForMagician=true\nOpenGodModeForWarrior=true\n");
            writer.close();
        }
        activity = (TestActivity) device.start();
    }

    private static void engine(String line) throws Exception {
        EngineDevice.command(line);
    }

    /**
     * Joins the log into one text with every line ending in a newline; a missing log gives an
     * empty text.
     */
    private static String calls() throws Exception {
        StringBuilder text = new StringBuilder();
        for (String line : EngineDevice.log()) {
            text.append(line).append('\n');
        }
        return text.toString();
    }

    /**
     * Runs the tasks queued on the main looper without waiting for background threads.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) {
        EngineDevice.waitFor(condition);
    }

    /**
     * Attached means the view has a parent; the same box object is reused, so this also shows when
     * it reopens.
     */
    private static Callable<Boolean> attached(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getParent() != null;
            }
        };
    }

    private static Callable<Boolean> detached(final View view) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return view.getParent() == null;
            }
        };
    }

    /**
     * Depth-first, checking the view itself before its children; returns the first match, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Exact match on a TextView's text, which covers buttons too; depth-first like find.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static int count(String text, String part) {
        int n = 0;
        // Each search restarts one character past the last hit, so overlapping hits count: "aa" in
        // "aaa" gives 2.
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        // Looks only at fields declared by the object's own class, not by its superclasses.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }
}
