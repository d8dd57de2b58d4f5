/*
 * Checks how PermissionUtil answers a camera permission request through OnPermissionCallback,
 * whose three methods are recorded as strings in calls in the order they run. An already granted
 * permission gets onActive at once, without a system prompt. Otherwise request prompts the system,
 * and onRequestPermissionsResult picks the answer from the result and the rationale flag. The
 * first boolean passed to request sets isAGMRequest.
 */
package com.norlavex.support.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.norlavex.support.interfaces.OnPermissionCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilTest {
    private static final String CAMERA = Manifest.permission.CAMERA;
    private final List<String> calls = new ArrayList<String>();
    private final OnPermissionCallback callback = new OnPermissionCallback() {
        @Override
        public void onContinue(Activity activity, String permission) {
            calls.add("continue " + permission);
        }

        @Override
        public void onClosed(Activity activity, String permission, boolean isRationaleClosed) {
            calls.add("closed " + permission + " " + isRationaleClosed);
        }

        @Override
        public void onActive(Activity activity, String permission) {
            calls.add("active " + permission);
        }
    };

    @Test
    public void grantedPermissionIsActiveAtOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Granted through the application shadow before the request, so no prompt should follow.
        shadowOf(activity.getApplication()).grantPermissions(CAMERA);

        PermissionUtil.request(activity, CAMERA, false, true, callback);

        assertEquals(PackageManager.PERMISSION_GRANTED, PermissionUtil.check(activity, CAMERA));
        assertEquals("active " + CAMERA, calls.get(0));
        // null shows that no permission prompt reached the activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void answersFollowTheUsersChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] permissions = {CAMERA};

        // AGM asks; the user denies but may be asked again
        PermissionUtil.request(activity, CAMERA, true, false, callback);
        // A true third argument marks this as an AGM request.
        assertTrue(PermissionUtil.isAGMRequest());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(permissions, asked.requestedPermissions);
        // The rationale flag true means the user may be asked again, so a denial gives onContinue.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("continue " + CAMERA, calls.get(0));

        // AGP asks; the user denies for good
        PermissionUtil.request(activity, CAMERA, false, true, callback);
        assertFalse(PermissionUtil.isAGMRequest());
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, false);
        // Reuses the first prompt's request code for this result, which holds only while request
        // uses the same code each time.
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial with no rationale gives onClosed with isRationaleClosed true.
        assertEquals("closed " + CAMERA + " true", calls.get(1));

        // asked again and allowed; a second, stray result is ignored
        PermissionUtil.request(activity, CAMERA, true, false, callback);
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        PermissionUtil.onRequestPermissionsResult(activity, asked.requestCode, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("active " + CAMERA, calls.get(2));
        // Three entries prove the repeated granted result added nothing, so a result is acted on
        // once per request.
        assertEquals(3, calls.size());
    }
}
