package th.in.siamgame.ggplay.yxzh;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.norlavex.agp.R;
import com.norlavex.lib.EngineDevice;
import com.norlavex.platform.AGPTestHost;
import com.norlavex.platform.account.AGPCheckRulesActivity;
import com.norlavex.platform.account.AGPGuestBindActivity;
import com.norlavex.platform.account.AGPSignInActivity;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.model.AccountInfo;
import com.norlavex.platform.payment.AGPPayActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import static com.norlavex.platform.AGPTestHost.click;
import static com.norlavex.platform.AGPTestHost.next;
import static com.norlavex.platform.AGPTestHost.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game as a player starts it: MainActivity hosts the engine stand-in and starts the SDK, and
 * engine commands (engine_commands.txt) reach the SDK through MainActivity's listener methods.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private EngineDevice device;

    @After
    public void tearDown() {
        if (device != null) {
            device.finish();
        }
    }

    /**
     * A new process: the game starts on a device with storage, the player allows the permissions,
     * and the SDK's init (started by MainActivity once AGMHelper reports created) completes.
     */
    private MainActivity start() throws Exception {
        AGPTestHost.reset();
        device = new EngineDevice(1000);
        device.host = MainActivity.class;
        device.start();
        AGPTestHost.host = device.activity;
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkHelper.getInstance().isSdkReady();
            }
        });
        return (MainActivity) device.activity;
    }

    /**
     * Waits for the screen the engine's command makes the SDK open.
     */
    private static <T extends Activity> T await(Class<T> cls) {
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
            }
        });
        return next(cls);
    }

    private static boolean autoLogin(MainActivity activity) throws Exception {
        return (Boolean) EngineDevice.getField(activity, "isOpenAutoLogin");
    }

    private static void loginAsGuest() throws Exception {
        EngineDevice.command("1001@Login_cb");
        assertTrue(await(AGPSignInActivity.class).isFinishing());
        click(next(AGPCheckRulesActivity.class), R.id.btn_checkrules_accept);
        click(next(AGPSignInActivity.class), R.id.iv_signin_confirm);
    }

    @Test
    public void startShowsGameThenInitsSdkWithTheSignInToggles() throws Exception {
        EngineDevice.meta("isEnableGoogleSignIn", true);
        EngineDevice.meta("isEnableFacebookSignIn", false);
        start();
        // the splash went once the files were released; the game view shows
        assertEquals(1, ((ViewGroup) device.gameView().getParent()).getChildCount());
        assertEquals(View.VISIBLE, device.gameView().getVisibility());
        // init reported 0, so the manifest's toggles replaced the settings file's (both off)
        assertTrue(PlatformConfig.isGoogleEnabled);
        assertFalse(PlatformConfig.isFacebookEnabled);
        EngineDevice.meta("isEnableGoogleSignIn", false);
    }

    /**
     * 1001 opens sign-in (the terms first); a guest login runs the engine's callback script with
     * "token|appId|uid|||" and reads isOpenAutoLogin again. 1003 opens the guest's user center,
     * where the guest binds a mail account; 1004 switches account, and the guest, now bound, fails
     * to log in: a token failure runs Channel_logout_callback and turns auto login off.
     */
    @Test
    public void engineLoginUserCenterSwitchAndTokenFailure() throws Exception {
        MainActivity game = start();
        assertFalse(autoLogin(game));
        EngineDevice.meta("isOpenAutoLogin", true);
        loginAsGuest();
        AccountInfo guest = SdkHelper.getInstance().getCurrentAccount();
        EngineDevice.waitForLog("nativeRunScript Login_cb " + guest.getEglsToken() + "|0|" + guest.getEglsUid() + "|||");
        assertTrue(autoLogin(game));

        EngineDevice.command("1003");
        AGPGuestBindActivity bind = await(AGPGuestBindActivity.class);
        click(bind, R.id.ib_guestbind_egls);
        type(bind, R.id.et_guestbind_input1, "ann@mail.com");
        click(bind, R.id.asmstv_guestbind_getverifycode);
        type(bind, R.id.et_guestbind_input2, AGPTestHost.outbox("ann@mail.com"));
        type(bind, R.id.et_guestbind_input3, "pass123");
        click(bind, R.id.btn_guestbind_confirm);
        assertTrue(bind.isFinishing());
        assertEquals("1", SdkHelper.getInstance().getCurrentAccount().getAccountType());

        EngineDevice.command("1004");
        AGPSignInActivity signIn = await(AGPSignInActivity.class);
        assertTrue(signIn.getIntent().getBooleanExtra("isSwitchAccount", false));
        click(signIn, R.id.btn_signin_channel);
        click(signIn, R.id.ib_signin_guest);
        EngineDevice.waitForLog("nativeRunScript Channel_logout_callback 0|0");
        assertFalse(autoLogin(game));
        EngineDevice.meta("isOpenAutoLogin", false);
    }

    /**
     * 1006 sets the role, turns product mode off for an "anyrmb" product, and opens the pay screen
     * with the cost as a string and the order info as the order id; the store ends it unpaid.
     * 1005 shows and hides the toolbox; 1011 (entering the game) takes the welcome banner away.
     */
    @Test
    public void enginePayToolboxAndEnterGame() throws Exception {
        MainActivity game = start();
        loginAsGuest();
        EngineDevice.command("1006@gem_anyrmb_30@30 Gems@30@order-7@s1@r9@12@3");
        AGPPayActivity pay = await(AGPPayActivity.class);
        Intent intent = pay.getIntent();
        assertEquals("30", intent.getStringExtra("amount"));
        assertEquals("gem_anyrmb_30", intent.getStringExtra("productId"));
        assertEquals("order-7", intent.getStringExtra("cpOrderInfo"));
        assertFalse(intent.getBooleanExtra("isProductMode", true));
        assertEquals("r9", intent.getStringExtra("roleId"));
        assertEquals(12, intent.getIntExtra("roleLevel", 0));
        AGPTestHost.idleFor(600);
        assertTrue(pay.isFinishing());
        File server = new File(game.getFilesDir(), "passport_server.json");
        JSONArray orders = new JSONObject(new String(Files.readAllBytes(server.toPath()), "UTF-8")).getJSONArray("orders");
        assertEquals("google", orders.getJSONObject(0).getString("channel"));
        assertEquals("s1", orders.getJSONObject(0).getString("subgame"));
        EngineDevice.command("1006@gem_60@60 Gems@60@order-8@s1@r9@12@3");
        assertTrue(await(AGPPayActivity.class).getIntent().getBooleanExtra("isProductMode", false));
        AGPTestHost.idleFor(600);

        EngineDevice.command("1005@true");
        final View content = game.findViewById(android.R.id.content);
        final ArrayList<View> menu = new ArrayList<View>();
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                content.findViewsWithText(menu, "User Center", View.FIND_VIEWS_WITH_TEXT);
                return !menu.isEmpty();
            }
        });
        final ArrayList<View> banner = new ArrayList<View>();
        content.findViewsWithText(banner, "Welcome, Guest", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, banner.size());
        EngineDevice.command("1005@false", "1011");
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return menu.get(0).getVisibility() == View.GONE && banner.get(0).getParent() == null;
            }
        });
    }

    /**
     * Keys go to the engine through AGMHelper; a permission result reaches the engine's request;
     * pause, resume and destroy reach the engine and the SDK; 99 finishes the game.
     */
    @Test
    public void keysPermissionResultsLifecycleAndExitAreForwarded() throws Exception {
        MainActivity game = start();
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        EngineDevice.waitForLog("nativeKeyDown 4", "nativeRunScript System_back_sdk ", "nativeKeyUp 4");

        EngineDevice.command("160@Cb_perm@1@true");
        final ShadowActivity shadow = shadowOf(game);
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadow.getLastRequestedPermission() != null;
            }
        });
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        game.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        EngineDevice.waitForLog("nativeRunScript Cb_perm 1|true");

        device.controller.pause().resume();
        EngineDevice.waitForLog("nativePause", "nativeResume");
        EngineDevice.command("99");
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.activity.isFinishing();
            }
        });
        device.finish();
        device = null;
        // the SDK's receiver is gone with the game
        for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            assertFalse(wrapper.getIntentFilter().hasAction("com.norlavex.support.RECEIVER"));
        }
    }
}
