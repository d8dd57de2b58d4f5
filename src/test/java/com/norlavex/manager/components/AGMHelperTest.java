/*
 * Robolectric tests that run a game activity through EngineDevice and check that device events
 * reach the native engine, using the engine call log and view state. The first test adds a
 * screenshot row to a test media store provider and sends battery, connectivity and window display
 * broadcasts, then waits for the matching log lines and the resized input box. The second test
 * sends a deep link, pauses and resumes, finishes, and checks the exact native call sequence and
 * service binding, then relaunches in the same process. The `device` field is shared with
 * tearDown, so a test that stops midway still has its activity finished.
 */
package com.norlavex.manager.components;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.provider.MediaStore;
import android.view.View;

import com.norlavex.lib.EngineDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the device reports (a new screenshot, battery, network, display) reaches the
 * engine or the input box; deep links and the activity's lifecycle reach the engine.
 */
@RunWith(RobolectricTestRunner.class)
public class AGMHelperTest {

    /**
     * Tests set this to null after finishing the device themselves, so tearDown does not finish it
     * a second time.
     */
    private EngineDevice device;

    @After
    public void tearDown() {
        if (device != null) {
            device.finish();
        }
    }

    @Test
    public void screenshotsAndDeviceBroadcastsReachTheEngine() throws Exception {
        device = new EngineDevice(1000);
        device.start();
        Context app = RuntimeEnvironment.getApplication();
        // Registering Images under MediaStore.AUTHORITY sends media store queries to Images;
        // creating the provider runs onCreate, which clears rows, so rows can only be added after
        // this call.
        Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
        // The values follow the column order of Images.query: id, file path, display name, date
        // added, MIME type; the path lies in a Screenshots folder.
        Images.rows.add(new Object[]{7L, "/sdcard/Pictures/Screenshots/s1.png", "s1.png", 1700000000L, "image/png"});
        // Announcing a change on the external images URI lets a content observer pick up the new
        // row.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);

        // A level of 30 on a scale of 200 is 30 * 100 / 200 = 15 percent, the value the next line
        // waits for as "batteryState 15".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 30)
                .putExtra(BatteryManager.EXTRA_SCALE, 200));
        // The screenshot reaches the Device_operation_callback script as "0|" followed by its
        // path.
        EngineDevice.waitForLog("nativeRunScript Device_operation_callback 0|/sdcard/Pictures/Screenshots/s1.png",
                "nativeSetString batteryState 15");
        // This broadcast carries only the charging status and no level, and it must produce
        // "batteryState charging".
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_CHARGING));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The mobile network is set as active before the connectivity broadcast, so the receiver
        // reads "mobile" when it handles it.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        EngineDevice.waitForLog("nativeSetString batteryState charging", "nativeSetString netState mobile");

        // the soft keyboard shrinks the visible window: the open input box moves to its bottom edge
        final View box = (View) EngineDevice.getField(AGMFloateInput.getInstance(), "mAGMFloateInputBox");
        // The root is 1280x720 and the visible area is 1000x400, so the box should take the
        // visible width of 1000 and sit on the visible bottom edge.
        app.sendBroadcast(new Intent("com.norlavex.support.ACTION_RECEIVER_WINDOW_DISPLAY_CHANGED").putExtra("windowRootWidth", 1280)
                .putExtra("windowRootHeight", 720).putExtra("windowDisplayWidth", 1000).putExtra("windowDisplayHeight", 400));
        // The broadcast is handled asynchronously, so the width is polled rather than checked at
        // once.
        EngineDevice.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return box.getLayoutParams().width == 1000;
            }
        });
        // The y is the visible height minus the box height; a 100 px box, for example, gives 400 -
        // 100 = 300, within a half-pixel float tolerance.
        assertEquals(400f - box.getLayoutParams().height, box.getY(), 0.5f);
    }

    @Test
    public void deepLinksAndLifecycleReachTheEngine() throws Exception {
        // This is set before the device is created, which makes finishing emit nativeStop, as the
        // expected list below shows.
        EngineDevice.meta("is_use_native_stop", true);
        device = new EngineDevice(1000);
        device.start();
        // The URI query names the script (Event_open) and the fragment gives its argument
        // (gift42), as the awaited log line shows.
        device.controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("siamgame://open?Event_open#gift42")));
        EngineDevice.waitForLog("nativeRunScript Event_open gift42");

        // Deleting engine_calls.log in the device directory empties the recorded calls, so the
        // list checked below starts with the pause.
        new File(EngineDevice.dir(), "engine_calls.log").delete();
        // Pause and resume give nativePause and nativeResume; finish then adds nativePause,
        // nativeStop and nativeDone.
        device.controller.pause().resume();
        ShadowApplication app = shadowOf((Application) RuntimeEnvironment.getApplication());
        // Exactly one service connection is bound while the activity runs.
        assertEquals(1, app.getBoundServiceConnections().size());
        device.finish();
        device = null;
        assertEquals(Arrays.asList("nativePause", "nativeResume", "nativePause", "nativeStop", "nativeDone"), EngineDevice.log());
        // the game service is bound while the game runs
        assertEquals(0, app.getBoundServiceConnections().size());
        // Finishing moves that one connection to the unbound list.
        assertEquals(1, app.getUnboundServiceConnections().size());

        // a new game activity in the same process gets the device's broadcasts again and ends cleanly
        device = new EngineDevice(1000);
        // Starting and finishing one activity, then launching another, checks that the second
        // activity registers its broadcast receivers again.
        device.start();
        device.finish();
        device.launch(null);
        // The broadcast is sent again on each poll because the new activity's receiver may not be
        // registered yet; 40 of 100 gives "batteryState 40".
        EngineDevice.waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                        .putExtra(BatteryManager.EXTRA_LEVEL, 40).putExtra(BatteryManager.EXTRA_SCALE, 100));
                return EngineDevice.log().contains("nativeSetString batteryState 40");
            }
        });
        device.finish();
        device = null;
    }

    /**
     * The media store's image table, as the device would have it.
     */
    public static class Images extends ContentProvider {
        /**
         * The field is static so the test can fill rows without a reference to the provider
         * instance that Robolectric creates; onCreate clears it, so each provider setup starts
         * empty.
         */
        static final List<Object[]> rows = new ArrayList<Object[]>();

        @Override
        public boolean onCreate() {
            rows.clear();
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Projection, selection and sort order are ignored; every query returns all rows under
            // the same five fixed columns.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE});
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
