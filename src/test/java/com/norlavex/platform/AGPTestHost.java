package com.norlavex.platform;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.norlavex.platform.components.AGPManager;
import com.norlavex.platform.components.PlatformConfig;
import com.norlavex.platform.components.SdkHelper;
import com.norlavex.platform.interfaces.AGPClientPayProcessListener;
import com.norlavex.platform.interfaces.AGPInitProcessListener;
import com.norlavex.platform.interfaces.AGPLoginProcessListener;
import com.norlavex.support.activities.EglsPermissionActivity;
import com.norlavex.support.components.EglsBase;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The game's side in the platform tests: a plain host activity standing in for the game activity,
 * the listeners MainActivity gives AGPManager (they record what they hear in events), and the
 * user's hands (starting the screens the SDK asks for, typing, clicking, waiting).
 */
public class AGPTestHost {
    public static Activity host;
    public static final List<String> events = new ArrayList<>();
    private static final List<ActivityController<?>> controllers = new ArrayList<>();

    public static final AGPInitProcessListener initListener = new AGPInitProcessListener() {
        @Override
        public void onInitProcess(int code, String message) {
            events.add("init:" + code);
            if (code == 0) {
                AGPManager.setEnableGoogleSignIn(true);
                AGPManager.setEnableFacebookSignIn(true);
            }
        }
    };

    public static final AGPLoginProcessListener loginListener = new AGPLoginProcessListener() {
        @Override
        public void onLoginProcess(int code, String token, String uid, String type, String nick) {
            events.add("login:" + code + ":" + type + ":" + nick + (token == null ? "" : ":token"));
        }

        @Override
        public void onLoginCancel() {
            events.add("loginCancel");
        }

        @Override
        public void onTokenFailure() {
            events.add("tokenFailure");
        }
    };

    public static final AGPClientPayProcessListener payListener = new AGPClientPayProcessListener() {
        @Override
        public void onClientPayFinish(String eglsOrderId) {
            events.add("payFinish:" + eglsOrderId);
        }

        @Override
        public void onClientPayError() {
            events.add("payError");
        }

        @Override
        public void onClientPayCancel() {
            events.add("payCancel");
        }
    };

    /**
     * A new process: the SDK's statics back to their start, a new game activity, EglsBase
     * prepared on it as AGMHelper does. The app's stored data stays.
     */
    public static Activity start(int publishmentArea, int payChannel) throws Exception {
        reset();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        EglsBase.prepare(host);
        EglsBase.eglsPublishmentArea = publishmentArea;
        EglsBase.eglsPayChannel = payChannel;
        return host;
    }

    /**
     * The SDK's statics back to their start, as in a new process.
     */
    public static void reset() throws Exception {
        set(SdkHelper.class, "instance", null);
        set(Class.forName("com.norlavex.platform.components.BannerHelper"), "instance", null);
        set(Class.forName("com.norlavex.platform.components.LoginDelegate"), "instance", null);
        set(EglsBase.class, "gameActivity", null);
        set(EglsBase.class, "isInitOK", false);
        set(EglsBase.class, "isLoadPropFile", false);
        set(EglsBase.class, "onEglsBaseListener", null);
        set(Class.forName("com.norlavex.support.utils.AppUtil"), "firstRun", null);
        set(Class.forName("com.norlavex.support.utils.PermissionUtil"), "isNecessary", false);
        set(AGPManager.class, "roleInfo", null);
        set(AGPManager.class, "isProductMode", true);
        set(AGPManager.class, "floateMenu", null);
        set(PlatformConfig.class, "autoLogin", false);
        PlatformConfig.agreementContent = "";
        PlatformConfig.policyContent = "";
        for (String helper : new String[]{"googlePlayHelper", "aliPayHelper"}) {
            set(Class.forName("com.norlavex.socialization.components.AGSManager"), helper, null);
        }
        events.clear();
        controllers.clear();
    }

    public static void set(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * initSDK as MainActivity calls it; the user continues on the first-run permission screen and
     * allows storage. Returns once init has reported and the agreement and policy texts are in.
     */
    public static void initSdk() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean firstRun = com.norlavex.support.utils.AppUtil.isFirstRun(host);
        AGPManager.initSDK(host, "1.0", initListener);
        if (firstRun) {
            click(next(EglsPermissionActivity.class), com.norlavex.support.R.id.btn_permission_continue);
        }
        waitForTexts();
        assertEquals("init:0", events.remove(0));
    }

    /**
     * The agreement and policy come over HTTP on threads of their own; waits until both are in.
     */
    public static void waitForTexts() throws Exception {
        idle();
        for (int i = 0; i < 500 && (PlatformConfig.agreementContent.isEmpty() || PlatformConfig.policyContent.isEmpty()); i++) {
            Thread.sleep(10);
        }
        Thread.sleep(50);
        idle();
    }

    /**
     * Runs what is due on the main looper; then, as the system would, destroys the screens that
     * finished and resumes the one that comes back on top.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        boolean resumeTop = false;
        for (int i = controllers.size() - 1; i >= 0; i--) {
            ActivityController<?> controller = controllers.get(i);
            if (controller.get().isFinishing()) {
                controller.pause().stop().destroy();
                controllers.remove(i);
                resumeTop = true;
            }
        }
        if (resumeTop && !controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).resume();
            idle();
        }
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * The activity the app started last must be of this class: it is created and shown.
     */
    public static <T extends Activity> T next(Class<T> cls) {
        idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + cls.getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        if (!controllers.isEmpty()) {
            controllers.get(controllers.size() - 1).pause();
        }
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        controllers.add(controller);
        idle();
        return controller.get();
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), view.getVisibility() == View.VISIBLE);
        view.performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * What the passport stand-in last sent to this mail address or mobile number.
     */
    public static String outbox(String address) throws Exception {
        Properties outbox = new Properties();
        FileInputStream in = new FileInputStream(new File(host.getFilesDir(), "passport_outbox.prop"));
        outbox.load(in);
        in.close();
        return outbox.getProperty(address);
    }
}
