package com.norlavex.lib;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.norlavex.manager.components.AGMHelper;
import com.norlavex.manager.interfaces.AGMInteractionListener;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.components.EglsBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.khronos.opengles.GL10;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device's part for tests of the engine host: storage, the user allowing permissions, GL
 * frames, and the engine stand-in's two files (commands in, calls out). The host itself runs as
 * the app joins it: the host activity (TestActivity, or the game's MainActivity) → AGMHelper → the
 * released and loaded libgame.so.
 */
public class EngineDevice {

    /**
     * One call of AGMInteractionListener, as the host made it.
     */
    public static class Call {
        public final String method;
        public final Object[] args;
        public final boolean onMainThread;

        Call(String method, Object[] args, boolean onMainThread) {
            this.method = method;
            this.args = args == null ? new Object[0] : args;
            this.onMainThread = onMainThread;
        }
    }

    public final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    public ActivityController<? extends Activity> controller;
    public Activity activity;
    public Class<? extends Activity> host = TestActivity.class;

    /**
     * Clears the statics a former start left in this class loader, mounts storage with the given
     * free space (MB) and lets the user grant the storage permissions.
     */
    public EngineDevice(int freeMB) throws Exception {
        resetStatics();
        RuntimeEnvironment.setQualifiers("+land");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, freeMB * 256, freeMB * 256);
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    public static void resetStatics() throws Exception {
        setStatic(AGMHelper.class, "instance", null);
        setStatic(EglsBase.class, "gameActivity", null);
        setStatic(EglsBase.class, "isInitOK", false);
        setStatic(EglsBase.class, "isLoadPropFile", false);
        setStatic(Class.forName("com.norlavex.support.utils.AppUtil"), "firstRun", null);
        setStatic(Class.forName("com.norlavex.manager.natives.AGMNativeHelper"), "isLoaded", false);
        for (String name : new String[]{"AGMFloateInput", "AGMFloateMedia", "AGMFloateMonitor", "AGMFloateGyroscope", "AGMObbHelper"}) {
            setStatic(Class.forName("com.norlavex.manager.components." + name), "instance", null);
        }
        setStatic(Class.forName("com.norlavex.manager.components.AGMBase"), "exitScript", "");
    }

    public static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    public static Object getField(Object target, String name) throws Exception {
        Class<?> type = target.getClass();
        while (type != null) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Sets a manifest meta-data value the host reads (AppUtil.getAppMeta).
     */
    public static void meta(String key, boolean value) throws Exception {
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).applicationInfo.metaData;
        metaData.putBoolean(key, value);
    }

    /**
     * Launches the host activity (with the given intent, or none) and taps "continue" on the first-run
     * permission screen when it comes; the host then releases, builds and loads the engine.
     */
    public Activity launch(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(host, intent).create().start().resume();
        activity = controller.get();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && EglsPermissionActivity.class.getName().equals(next.getComponent().getClassName())) {
            Activity permission = Robolectric.buildActivity(EglsPermissionActivity.class, next).setup().get();
            permission.findViewById(com.norlavex.support.R.id.btn_permission_continue).performClick();
        }
        recordListener();
        return activity;
    }

    /**
     * Starts the host and waits until the game view shows; then gives it a GL surface.
     */
    public Activity start() throws Exception {
        launch(null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return gameView() != null && gameView().getVisibility() == View.VISIBLE;
            }
        });
        surface();
        return activity;
    }

    /**
     * Puts a recorder between AGMHelper and the host activity's AGMInteractionListener: every call
     * is kept in calls and then goes on to the activity.
     */
    private void recordListener() throws Exception {
        Field field = AGMHelper.class.getDeclaredField("mAgmInteractionListener");
        field.setAccessible(true);
        final Object target = field.get(AGMHelper.getInstance());
        if (target == null) {
            return;
        }
        field.set(AGMHelper.getInstance(), Proxy.newProxyInstance(AGMInteractionListener.class.getClassLoader(),
                new Class<?>[]{AGMInteractionListener.class}, new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        calls.add(new Call(method.getName(), args, Looper.myLooper() == Looper.getMainLooper()));
                        return method.invoke(target, args);
                    }
                }));
    }

    public List<Call> calls(String method) {
        List<Call> result = new ArrayList<Call>();
        synchronized (calls) {
            for (Call call : calls) {
                if (call.method.equals(method)) {
                    result.add(call);
                }
            }
        }
        return result;
    }

    public DemoGLSurfaceView gameView() {
        return AGMHelper.getInstance().getGameView();
    }

    public static GL10 gl() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
    }

    /**
     * What the GL thread does when the surface comes: the renderer starts polling the engine's
     * messages and initialises the engine with the surface size.
     */
    public void surface() throws Exception {
        DemoRenderer renderer = (DemoRenderer) getField(gameView(), "mDemoRenderer");
        renderer.onSurfaceCreated(gl(), null);
        renderer.onSurfaceChanged(gl(), 1280, 720);
    }

    public void frame() throws Exception {
        ((DemoRenderer) getField(gameView(), "mDemoRenderer")).onDrawFrame(gl());
    }

    public static File dir() {
        return new File(EglsBase.externalFileDir);
    }

    /**
     * Appends lines to the engine's command file; the renderer's poll thread hands them on.
     */
    public static void command(String... lines) throws IOException {
        FileWriter writer = new FileWriter(new File(dir(), "engine_commands.txt"), true);
        for (String line : lines) {
            writer.write(line + "\n");
        }
        writer.close();
    }

    public static List<String> log() throws IOException {
        File file = new File(dir(), "engine_calls.log");
        return file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
    }

    /**
     * Waits until the engine was told each of the lines.
     */
    public static void waitForLog(final String... lines) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return log().containsAll(Arrays.asList(lines));
            }
        });
    }

    /**
     * Runs the main looper (UI thread work posted by the host's threads) until done is true, for
     * at most twenty seconds.
     */
    public static void waitFor(Callable<Boolean> done) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (done.call()) {
                    // work the host's threads posted before done became true runs too
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
                if (System.currentTimeMillis() >= end) {
                    List<String> log = log();
                    fail("timed out; engine log ends: " + log.subList(Math.max(0, log.size() - 5), log.size()));
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Ends the activity the way the system does, so the renderer's poll thread stops.
     */
    public void finish() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }
}
