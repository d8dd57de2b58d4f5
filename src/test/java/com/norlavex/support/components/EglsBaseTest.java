/*
 * Checks EglsBase start-up under Robolectric. prepare stores the activity, and init fills device,
 * locale, app id and SDK fields, sets module flags and reports through OnEglsBaseListener. On a
 * first run, init reports only after the permission screen's continue button. loadPropFiles
 * creates and parses property files on external storage, and the gyroscope and global-layout hooks
 * send broadcasts carrying their values. EglsBase and AppUtil hold this state in statics, so a
 * reset runs before every test and each test calls prepare before init. Counting onInitOK calls
 * lets the tests tell an immediate answer from one that waits.
 */
package com.norlavex.support.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.norlavex.support.R;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.interfaces.OnEglsBaseListener;
import com.norlavex.support.utils.AppUtil;
import com.norlavex.support.utils.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EglsBaseTest {
    /**
     * Counts onInitOK calls. A new test instance starts it at zero.
     */
    private int initOkCount;
    private final OnEglsBaseListener listener = new OnEglsBaseListener() {
        @Override
        public void onInitOK() {
            initOkCount++;
        }
    };

    @Before
    public void resetStatics() throws Exception {
        // EglsBase and AppUtil keep per-process state in statics; each test is a new process.
        EglsBase.gameActivity = null;
        EglsBase.isInitOK = false;
        EglsBase.isLoadPropFile = false;
        EglsBase.sdkMode = 0;
        EglsBase.isIncludeAGM = false;
        EglsBase.isIncludeAGS = false;
        EglsBase.isIncludeAGP = false;
        EglsBase.onEglsBaseListener = null;
        EglsBase.permissionContent = "";
        // Clearing the cached firstRun makes AppUtil consult the stored marker again rather than a
        // value left by an earlier test.
        setStatic(AppUtil.class, "firstRun", null);
    }

    @Test
    @Config(qualifiers = "ja")
    public void firstInitOpensPermissionActivityWhichContinuesInit() throws Exception {
        // Meta-data is put on the package info before the activity is built. This test stores the
        // app id as a string and the next one stores it as an int.
        metaData().putString("EGLS_APP_ID", "game42");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        EglsBase.prepare(activity);
        // Set before init because init opens the permission screen that shows this text.
        EglsBase.permissionContent = "Storage holds the game data.";
        EglsBase.init(3, listener);

        assertEquals(Build.MODEL, EglsBase.deviceModel);
        assertArrayEquals(Build.SUPPORTED_ABIS, EglsBase.deviceABIS);
        assertEquals(Runtime.getRuntime().availableProcessors(), EglsBase.deviceCoreNum);
        // With the ja qualifier the locale name comes out as ja_JP.
        assertEquals("ja_JP", EglsBase.localName);
        assertEquals("game42", EglsBase.eglsAppId);
        assertEquals(R.string.channel_sdk_name, ResUtil.getStringId(activity, "channel_sdk_name"));
        assertEquals(activity.getString(R.string.channel_sdk_name), EglsBase.sdkName);
        assertEquals(activity.getString(R.string.channel_sdk_version), EglsBase.sdkVersion);
        assertEquals(activity.getPackageName(), EglsBase.packageName);
        assertFalse(EglsBase.isIncludeAGM);
        // init(3) includes AGS and AGP but not AGM, which is only added by the later init(1).
        assertTrue(EglsBase.isIncludeAGS && EglsBase.isIncludeAGP);

        // First run on SDK >= 23: the permission screen is opened and onInitOK waits for it.
        assertEquals(0, initOkCount);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EglsPermissionActivity.class.getName(), started.getComponent().getClassName());
        EglsPermissionActivity permissionActivity = Robolectric.buildActivity(EglsPermissionActivity.class, started).setup().get();
        TextView content = permissionActivity.findViewById(R.id.tv_permission_content);
        assertEquals("Storage holds the game data.", content.getText().toString());
        // Continue calls onInitOK once and finishes the permission screen.
        permissionActivity.findViewById(R.id.btn_permission_continue).performClick();
        assertEquals(1, initOkCount);
        assertTrue(permissionActivity.isFinishing());

        // A later init adds its modules, keeps the largest mode and answers at once.
        EglsBase.init(1, listener);
        assertEquals(2, initOkCount);
        // sdkMode stays 3 after init(1), while init(1) still sets isIncludeAGM.
        assertEquals(3, EglsBase.sdkMode);
        assertTrue(EglsBase.isIncludeAGM);
        // No second permission screen is started, since the first-run step has already passed.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "de")
    public void laterLaunchInitsAtOnceWithNumericAppId() throws Exception {
        // The app id is stored as an int here, yet eglsAppId comes back as the string "1234".
        metaData().putInt("EGLS_APP_ID", 1234);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An earlier process already ran: the first-run marker is stored.
        AppUtil.setFirstRun(activity);
        // Clearing the cached value leaves the stored marker as the only record of the earlier
        // run.
        setStatic(AppUtil.class, "firstRun", null);

        EglsBase.prepare(activity);
        // init(0) includes all three modules, as the last assert shows.
        EglsBase.init(0, listener);

        assertEquals(1, initOkCount);
        // No permission screen was started, so the single onInitOK came from init itself.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("1234", EglsBase.eglsAppId);
        // No country and a language without a fall-back leaves the country empty.
        assertEquals("de_", EglsBase.localName);
        assertTrue(EglsBase.isIncludeAGM && EglsBase.isIncludeAGS && EglsBase.isIncludeAGP);
    }

    @Test
    public void loadPropFilesCreatesFilesOnceAndReadsThem() throws Exception {
        // External storage must report mounted for the files to be created under it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EglsBase.prepare(activity);
        EglsBase.init(3, listener);

        // The first call creates EGLS/egls.prop and EGLS/<encoded package>/player.prop and points
        // the file fields at them.
        EglsBase.loadPropFiles();
        File eglsDir = new File(Environment.getExternalStorageDirectory(), "EGLS");
        File sysProp = new File(eglsDir, "egls.prop");
        // The game folder's name is the package name passed through AppUtil.enCode.
        File gameProp = new File(new File(eglsDir, AppUtil.enCode(activity.getPackageName())), "player.prop");
        assertTrue(sysProp.isFile());
        assertTrue(gameProp.isFile());
        assertEquals(sysProp, EglsBase.sysPropFile);
        assertEquals(gameProp, EglsBase.gamePropFile);

        write(sysProp, "server=2\n");
        write(gameProp, "uid=77\n");
        // loadPropFiles is gated by isLoadPropFile, so the flag is reset here to make the second
        // call parse the new contents.
        EglsBase.isLoadPropFile = false;
        EglsBase.loadPropFiles();
        // Values come back as strings keyed by property name: server=2 gives "2".
        assertEquals("2", EglsBase.sysPropData.get("server"));
        assertEquals("77", EglsBase.gamePropData.get("uid"));
        // externalFileDir is the storage root followed by /Android/data/<package>/files.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + activity.getPackageName() + "/files", EglsBase.externalFileDir);
    }

    @Test
    public void gyroscopeAndWindowChangesAreBroadcast() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensorManager = shadowOf(sensorManager);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        // The gyroscope is added before prepare and init so startSensorEvent finds a sensor to
        // listen to.
        shadowSensorManager.addSensor(gyroscope);
        EglsBase.prepare(activity);
        EglsBase.init(3, listener);

        EglsBase.startSensorEvent();
        // The orientation is set by hand before each event because the broadcast axes depend on
        // it.
        EglsBase.deviceOrientation = Configuration.ORIENTATION_PORTRAIT;
        shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 2f, 3f}).build());
        Intent portrait = lastBroadcast("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
        // In portrait, X and Y are swapped: event values 1, 2, 3 come out as X=2, Y=1, Z=3.
        assertEquals(2f, portrait.getFloatExtra("angularVelocityX", 0), 0);
        assertEquals(1f, portrait.getFloatExtra("angularVelocityY", 0), 0);
        assertEquals(3f, portrait.getFloatExtra("angularVelocityZ", 0), 0);

        EglsBase.deviceOrientation = Configuration.ORIENTATION_LANDSCAPE;
        shadowSensorManager.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, new float[]{1f, 2f, 3f}).build());
        Intent landscape = lastBroadcast("com.norlavex.support.ACTION_RECEIVER_SENSOR_GYROSCOPE");
        // In landscape the axes pass through unchanged: X=1, Y=2.
        assertEquals(1f, landscape.getFloatExtra("angularVelocityX", 0), 0);
        assertEquals(2f, landscape.getFloatExtra("angularVelocityY", 0), 0);

        EglsBase.stopSensorEvent();
        // After stopSensorEvent no listener is left on the sensor manager.
        assertTrue(shadowSensorManager.getListeners().isEmpty());

        View decor = activity.getWindow().getDecorView();
        // A global layout pass triggers the window broadcast. Its sizes must match the decor view
        // and its visible frame, and the frame width is also stored in deviceDisplayWidth.
        decor.getViewTreeObserver().dispatchOnGlobalLayout();
        Intent window = lastBroadcast("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED");
        Rect rect = new Rect();
        decor.getWindowVisibleDisplayFrame(rect);
        assertEquals(decor.getWidth(), window.getIntExtra("windowRootWidth", -1));
        assertEquals(decor.getHeight(), window.getIntExtra("windowRootHeight", -1));
        assertEquals(rect.width(), window.getIntExtra("windowDisplayWidth", -1));
        assertEquals(rect.height(), window.getIntExtra("windowDisplayHeight", -1));
        assertEquals(rect.width(), EglsBase.deviceDisplayWidth);
    }

    /**
     * Scans from the newest intent, so when one action was sent several times the latest is
     * returned. Throws if the action was never sent.
     */
    private static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action);
    }

    /**
     * Returns the meta-data bundle of the package info held by the shadow package manager, so
     * values put on it reach code that reads the app's meta-data. Fails the test if the bundle is
     * null.
     */
    private static Bundle metaData() {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Bundle meta = shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        assertNotNull(meta);
        return meta;
    }

    /**
     * Replaces the file's contents with the text, using the platform default charset.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }

    /**
     * Sets a private static field through reflection; passing null as the target is what makes
     * this a static set.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
