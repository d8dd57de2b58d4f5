package com.norlavex.manager.components;

import android.Manifest;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.norlavex.lib.DemoRenderer;
import com.norlavex.lib.TestActivity;
import com.norlavex.manager.activities.AGMVideoPlayActivity;
import com.norlavex.manager.views.AGMFloateGyroscopeView;
import com.norlavex.manager.views.AGMFloateInputBox;
import com.norlavex.manager.views.AGMFloateMediaPlayer;
import com.norlavex.manager.views.AGMFloateMonitorView;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.components.EglsBase;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ViewUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 (text input), 5 (video) and 8 (monitor mode) of the engine host, from TestActivity through
 * AGMHelper, the engine stand-in's commands (engine_commands.txt) and what it was told
 * (engine_calls.log).
 */
@RunWith(RobolectricTestRunner.class)
public class AGMFloateJobsTest {

    private TestActivity activity;
    private DemoRenderer renderer;

    @After
    public void stopEnginePolling() throws Exception {
        if (renderer != null) {
            set(renderer, "isRunning", false);
        }
    }

    @Test
    public void engineInputRequestsOpenTheBoxAndTheTypedTextReachesTheEngine() throws Exception {
        start(false);
        FrameLayout root = ViewUtil.getRoot(activity);
        assertNull("no monitor outside monitor mode", find(root, AGMFloateMonitorView.class));

        // TestActivity's sdkInit opens an empty box at once; 300: text split over several fields,
        // type 5 (password), max length 8
        final AGMFloateInputBox box = find(root, AGMFloateInputBox.class);
        assertEquals("", box.getText());
        engine("300@a@b@5@8");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return box.getText().equals("a@b");
            }
        });
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, box.getEditText().getInputType());
        box.getEditText().setText("123456789");
        assertEquals("max length holds", "12345678", box.getText());

        // 301 closes it and hands nothing over
        engine("301");
        waitFor(detached(box));
        assertFalse(calls().contains("nativeSendResult"));

        // 303: URL-encoded text, e-mail type; confirm hands the typed text to the engine
        engine("303@hi%20there@4@20");
        waitFor(attached(box));
        assertEquals("hi there", box.getText());
        assertEquals(InputType.TYPE_CLASS_TEXT, box.getEditText().getInputType() & InputType.TYPE_MASK_CLASS);
        box.getEditText().setText("me@example.org");
        box.getConfirmButton().performClick();
        assertNull(box.getParent());
        assertTrue(calls().contains("nativeSendResult me@example.org\n"));

        // the engine's input state 2 finishes an open box the same way
        engine("303@draft@0@20");
        waitFor(attached(box));
        engine("state 2");
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                renderer.onDrawFrame(null);
                return calls().contains("nativeSendResult draft\n");
            }
        });
        idle();
        assertNull(box.getParent());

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
        Callable<Boolean> playing = new Callable<Boolean>() {
            public Boolean call() {
                return find(root, AGMFloateMediaPlayer.class) != null;
            }
        };

        // 150 mode 1 without a callback script: Back closes the player
        AGMBase.videoCallbackScript = "";
        engine("150@intro.mp4@0@true@0@0@0@1@1@1");
        waitFor(playing);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertNull(find(root, AGMFloateMediaPlayer.class));
        assertFalse(calls().contains("System_back_sdk"));

        // 153 with skip: the skip button runs the callback script and closes the player
        engine("153@video_done@intro.mp4@0@0@1@1@false@true@true");
        waitFor(playing);
        AGMFloateMediaPlayer player = find(root, AGMFloateMediaPlayer.class);
        assertEquals(EglsBase.externalFileDir + File.separator + "intro.mp4", shadowOf(find(player, VideoView.class)).getVideoURIString());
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
        video.getOnCompletionListener().onCompletion(null);
        assertNull(player.getParent());
        assertEquals(2, count(calls(), "nativeRunScript video_end 0\n"));

        // 150 mode 0 opens AGMVideoPlayActivity with the released file and the frame
        engine("150@intro.mp4@0@true@0@0.25@0@0.5@1@0");
        Intent started = null;
        for (int i = 0; i < 500 && started == null; i++) {
            idle();
            started = shadowOf(activity).getNextStartedActivity();
        }
        assertNotNull(started);
        assertEquals(AGMVideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(EglsBase.externalFileDir + File.separator + "intro.mp4", started.getStringExtra("videoPath"));
        assertEquals(0.25f, started.getFloatExtra("scaleX", 0f), 0f);
        assertEquals(0.5f, started.getFloatExtra("scaleW", 0f), 0f);
    }

    @Test
    public void monitorModeShowsMonitorAndGyroscopeWithFrameTimingsAndLogging() throws Exception {
        start(true);
        FrameLayout root = ViewUtil.getRoot(activity);
        AGMFloateMonitorView monitor = find(root, AGMFloateMonitorView.class);
        AGMFloateGyroscopeView gyroscope = find(root, AGMFloateGyroscopeView.class);
        assertNotNull(monitor);
        assertNotNull(gyroscope);

        renderer.onDrawFrame(null);
        idle();
        TextView msg1 = (TextView) monitor.findViewById(com.norlavex.agm.R.id.tv_floatemonitor_msg1);
        assertTrue(msg1.getText().toString().startsWith("onDrawFrame : "));

        // the gyroscope broadcast moves the overlay as well as telling the engine
        Intent gyro = new Intent("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
        gyro.putExtra("angularVelocityX", 10f);
        gyro.putExtra("angularVelocityY", 0f);
        activity.sendBroadcast(gyro);
        idle();
        assertEquals((int) (gyroscope.getMaxDistance() * 10f * 0.01f) - gyroscope.getMaxDistance(), gyroscope.getTranslationX(), 0f);
        assertTrue(calls().contains("nativeSetGyro"));

        // OpenGodModeForWarrior: logging on, for the host and for the engine
        assertTrue(AGMBase.isEnablePrintLog);
        assertTrue(calls().contains("nativeSetString log true\n"));
    }

    // ---- the device's part ----

    private void start(boolean monitorMode) throws Exception {
        for (Class<?> c : new Class<?>[] {AGMHelper.class, AGMFloateInput.class, AGMFloateMedia.class, AGMFloateMonitor.class, AGMFloateGyroscope.class}) {
            set(c, "instance", null);
        }
        set(AppUtil.class, "firstRun", null);
        EglsBase.gameActivity = null;
        EglsBase.isInitOK = false;
        EglsBase.isLoadPropFile = false;
        AGMBase.isEnableMonitor = false;
        AGMBase.isEnablePrintLog = false;

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File sd = Environment.getExternalStorageDirectory();
        ShadowStatFs.registerStats(sd, 1 << 20, 1 << 20, 1 << 20);
        if (monitorMode) {
            write(new File(sd, "EGLS/egls.prop"), "OpenGodModeForMagician=true\nOpenGodModeForWarrior=true\n");
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null && EglsPermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            Robolectric.buildActivity(EglsPermissionActivity.class, next).setup().get()
                    .findViewById(com.norlavex.support.R.id.btn_permission_continue).performClick();
        }
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AGMHelper.getInstance().getGameView() != null && AGMHelper.getInstance().getGameView().getVisibility() == View.VISIBLE;
            }
        });
        renderer = (DemoRenderer) get(AGMHelper.getInstance().getGameView(), "mDemoRenderer");
        renderer.onSurfaceCreated(null, null);
    }

    private static void engine(String line) throws Exception {
        File commands = new File(EglsBase.externalFileDir, "engine_commands.txt");
        FileWriter writer = new FileWriter(commands, true);
        writer.write(line + "\n");
        writer.close();
    }

    private static String calls() throws Exception {
        File log = new File(EglsBase.externalFileDir, "engine_calls.log");
        return log.isFile() ? new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8) : "";
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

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
        for (int i = text.indexOf(part); i >= 0; i = text.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    private static Field field(Class<?> c, String name) throws Exception {
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        field(c, name).set(target instanceof Class ? null : target, value);
    }

    private static Object get(Object target, String name) throws Exception {
        return field(target.getClass(), name).get(target);
    }
}
