/*
 * Robolectric tests that feed engine commands through EngineDevice.command and check where each
 * one ends up. A command is a code followed by '@'-separated arguments. The results show up as
 * host listener calls recorded in device.calls (with thread and arguments), engine log lines,
 * started intents, and the shadowed vibrator, sensor manager, connectivity and media recorder. The
 * first test covers the SDK codes and the two exit paths of 1024; the second covers device
 * commands and then stops them. The helpers drain started intents, find one by action, and read
 * the handler's media recorder by reflection.
 */
package com.norlavex.manager.components;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.provider.MediaStore;

import com.norlavex.lib.EngineDevice;
import com.norlavex.manager.bean.AGMCommander;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Commands from the engine (engine_commands.txt) reach the host activity's
 * AGMInteractionListener and the device.
 */
@RunWith(RobolectricTestRunner.class)
public class AGMNativeHandlerTest {

    private EngineDevice device;

    @After
    public void tearDown() {
        if (device != null) {
            device.finish();
        }
    }

    @Test
    public void sdkCommandsReachTheHostOnTheUiThread() throws Exception {
        device = new EngineDevice(1000);
        device.start();
        // Starting already records host calls such as callbackInitOK, so the list is cleared and
        // only the calls caused by these commands are counted.
        device.calls.clear();
        // Twenty-seven commands produce 26 expected calls: 1022 and 1023 both map to
        // sdkAuthSuccess, and 1024 runs a script instead of calling the host.
        EngineDevice.command("1001@Login_cb", "1002", "1003", "1004", "1005@true", "1006@gem_60@60 Gems@30@order-7@s1@r9@12@3",
                "1007", "1011", "1012", "1013", "1014", "1015", "1016", "1017", "1018", "1021@a@b", "1022@uid@token",
                "1023@r", "1024@x@Exit_script", "1026@y", "1028", "1031", "1032", "1033", "1034", "1035", "1036");
        final List<String> expected = Arrays.asList("sdkLogin", "sdkLogout", "sdkUserCenter", "sdkChangeAccount", "sdkSetToolBox",
                "sdkPayment", "sdkCustomerService", "sdkEnterGameData", "sdkCreateRoleData", "sdkLogoutData", "sdkExitGameData",
                "sdkRoleLevelUpData", "sdkPlayerSelectServerData", "sdkVipLevelUpData", "sdkBeginnerMissionStatus", "sdkStartApp",
                "sdkAuthSuccess", "sdkAuthSuccess", "sdkBackLogin", "sdkShare", "sdkWeChatShare", "sdkWeiBoShare", "sdkQQShare",
                "sdkFacebookShare", "sdkLINEShare", "sdkNaverCafeShare");
        // The wait ends once enough calls have arrived; the list comparison below then shows that
        // they were delivered in the order they were sent.
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.calls.size() >= expected.size();
            }
        });
        List<String> names = new ArrayList<String>();
        for (EngineDevice.Call call : device.calls) {
            names.add(call.method);
            // Each host call must run on the main thread with exactly one non-null argument, the
            // parsed command object.
            assertTrue(call.method, call.onMainThread);
            assertEquals(call.method, 1, call.args.length);
            assertTrue(call.method, call.args[0] != null);
        }
        assertEquals(expected, names);
        // "1001@Login_cb" carries the login callback script name.
        assertEquals("Login_cb", ((AGMCommander.LoginCmd) device.calls("sdkLogin").get(0).args[0]).getLoginCallbackScriptName());
        // "1005@true" becomes a command whose isShow() is true.
        assertTrue(((AGMCommander.SetFloatViewCmd) device.calls("sdkSetToolBox").get(0).args[0]).isShow());
        AGMCommander.PurchaseCmd purchase = (AGMCommander.PurchaseCmd) device.calls("sdkPayment").get(0).args[0];
        // "1006@gem_60@60 Gems@30@order-7@s1@r9@12@3" fills the purchase in argument order; cost
        // 30, role level 12 and VIP level 3 are parsed as integers.
        assertEquals(Arrays.asList("gem_60", "60 Gems", 30, "order-7", "s1", "r9", 12, 3), Arrays.<Object>asList(purchase.getProductId(),
                purchase.getProductName(), purchase.getPurchaseCost(), purchase.getOrderInfo(), purchase.getServerId(),
                purchase.getRoleId(), purchase.getRoleLevel(), purchase.getVipLevel()));
        // For 1021 the host receives the whole split command, including its code, as a String
        // array.
        assertArrayEquals(new String[]{"1021", "a", "b"}, (String[]) device.calls("sdkStartApp").get(0).args[0]);
        // 1024 runs the game's exit script, or asks the SDK when use_sdk_exit_method is set
        EngineDevice.waitForLog("nativeRunScript Exit_script 0");
        // While the SDK exit flag is off, "1024@x@Exit_script" runs Exit_script with argument 0
        // and never calls sdkExitApp.
        assertTrue(device.calls("sdkExitApp").isEmpty());
        // With the static flag on, 1024 goes to the host's sdkExitApp with the split command
        // instead.
        AGMBase.isUseSDKExitMethod = true;
        EngineDevice.command("1024@x");
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.calls("sdkExitApp").size() == 1;
            }
        });
        assertArrayEquals(new String[]{"1024", "x"}, (String[]) device.calls("sdkExitApp").get(0).args[0]);
        assertTrue(device.calls("sdkExitApp").get(0).onMainThread);
    }

    @Test
    public void deviceCommandsAreCarriedOut() throws Exception {
        device = new EngineDevice(1000);
        Context app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The gyroscope and a running process named com.example.chat are set up before start, so
        // the sensor listener and the 1041 process report (Cb_running com.example.chat) can find
        // them.
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "com.example.chat";
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        device.start();
        String dir = EngineDevice.dir().getPath();
        File shot = new File(dir, "shot.png");
        assertTrue(shot.createNewFile());

        // Commands 100 and 152 carry URL-encoded arguments; the assertions below expect them
        // decoded (%3A to :, %2F to /, %40 to @).
        EngineDevice.command("100@https%3A%2F%2Fexample.com%2Fnews%3Fid%3D1@true", "101@https://example.com/game.apk", "104",
                "151@10086", "152@x@support%40example.com@Help", "2006@0@Share with@Title@Hello@", "1041@Cb_running",
                "1042@Cb_installed", "1043@Cb_label@" + app.getPackageName(), "3001@Cb_obb", "160@Cb_perm@1@false", "2001",
                "1029@" + shot.getPath(), "142@0@200@128");
        // Cb_label gets the package name and the app label joined by '@', Cb_obb gets an empty
        // argument, and Cb_perm reports "1|false" because RECORD_AUDIO has not been granted yet.
        EngineDevice.waitForLog("nativeSendResult " + dir + "/", "nativeRunScript Cb_running com.example.chat",
                "nativeRunScript Cb_installed " + app.getPackageName(), "nativeRunScript Cb_label " + app.getPackageName() + "@SiamGame",
                "nativeRunScript Cb_obb ", "nativeRunScript Cb_perm 1|false", "nativeRunScript integration_lib_set 3@0@0");
        final Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // "142@0@200@128" must produce a single 200 ms vibration, checked through the vibrator
        // shadow.
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(vibrator).getMilliseconds() == 200;
            }
        });

        List<Intent> started = new ArrayList<Intent>();
        // Each call to next removes one started intent until none are left; inserting at index 0
        // reverses the order, and the first ACTION_VIEW match below has to be the news link.
        for (Intent intent = next(); intent != null; intent = next()) {
            started.add(0, intent);
        }
        // The five intents are two views (100, 101), a dial (151), a mail (152) and a share
        // chooser (2006).
        assertEquals(5, started.size());
        Intent view = started(started, Intent.ACTION_VIEW);
        assertEquals("https://example.com/news?id=1", view.getDataString());
        // The news intent is removed so the next lookup finds the second ACTION_VIEW, the APK
        // link.
        started.remove(view);
        assertEquals("https://example.com/game.apk", started(started, Intent.ACTION_VIEW).getDataString());
        assertEquals("tel:10086", started(started, Intent.ACTION_DIAL).getDataString());
        Intent mail = started(started, Intent.ACTION_SENDTO);
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // "2006@0@Share with@Title@Hello@" gives a chooser titled "Share with" that wraps an
        // ACTION_SEND with the text Hello.
        Intent chooser = started(started, Intent.ACTION_CHOOSER);
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hello", share.getStringExtra(Intent.EXTRA_TEXT));
        // 1029 inserts the given screenshot file into the media store under its file name.
        assertEquals("shot.png", shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.Images.Media.DISPLAY_NAME));

        // pattern vibration, permission request, network change, gyroscope, recording
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The pattern argument "0|200|100|200" is split on '|' into the vibration timings; -1 is
        // the repeat index, which Android treats as no repeat.
        EngineDevice.command("142@1@0|200|100|200@0|255|0|255@-1", "160@Cb_perm@1@true", "3969", "2010@true", "140");
        EngineDevice.waitForLog("nativeRunScript Cb_perm 1|true", "nativeSetString netState wifi", "nativeSetString wifi true");
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        // The network change reaches the host exactly once as netConnChange.
        assertEquals(1, device.calls("netConnChange").size());
        // The recorder is created asynchronously, so the test polls until the reflected field is
        // set.
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return recorder() != null;
            }
        });
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        assertEquals(dir + "/record.amr", shadowOf(recorder()).getOutputPath());
        // Exactly one sensor listener is registered; a gyroscope event with values 1, 2 and 3 must
        // reach the engine as "nativeSetGyro 1 2 3".
        assertEquals(1, shadowOf(sensorManager).getListeners().size());
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gyroscope)
                .setValues(new float[]{1, 2, 3}).build());
        EngineDevice.waitForLog("nativeSetGyro 1 2 3");

        // After these commands the sensor listener must be gone, the recorder field cleared, the
        // activity finishing and the host's exit called twice.
        EngineDevice.command("2010@false", "141", "98", "99");
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.calls("exit").size() == 2;
            }
        });
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        assertEquals(null, recorder());
        assertTrue(device.activity.isFinishing());
    }

    /**
     * Returns the first intent with the given action and fails with the whole list in the message,
     * so a missing intent is easy to diagnose.
     */
    private static Intent started(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        throw new AssertionError("no " + action + " in " + intents);
    }

    /**
     * Takes one intent off Robolectric's record of started activities; returns null when none are
     * left, which ends the loop above.
     */
    private static Intent next() {
        return shadowOf((Application) RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Reads the handler's private mAudioRecoder and then its mMediaRecorder by reflection; the
     * last test step expects null here once recording has stopped.
     */
    private static android.media.MediaRecorder recorder() throws Exception {
        Object recorder = EngineDevice.getField(AGMHelper.getInstance().getAGMNativeHandler(), "mAudioRecoder");
        return (android.media.MediaRecorder) EngineDevice.getField(recorder, "mMediaRecorder");
    }
}
