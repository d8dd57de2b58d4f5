package th.in.siamgame.ggplay.yxzh;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norlavex.lib.EngineDevice;
import com.norlavex.lib.TestActivity;
import com.norlavex.platform.AGPTestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches the game (MainActivity, or TestActivity with -Dstart.host=TestActivity) and
 * does the device's part only: mounted storage, the player allowing permissions and tapping,
 * GL frames. The lines of engine_commands.txt (-Dstart.commands) go to the engine stand-in one by
 * one; a line "tap <view id>" is the player's tap on the screen shown, "type <view id> <text>" the
 * player's typing into that field, "back" the Back key. It prints each screen the player sees and
 * each call the engine gets. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private EngineDevice device;
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<ActivityController<? extends Activity>>();
    private int engineLines = 0;
    private String lastScreen = "";
    private String lastToast = null;
    private ShadowActivity.PermissionsRequest answered = null;

    @Test
    public void run() throws Exception {
        List<String> script = Files.readAllLines(new File(System.getProperty("start.commands", "engine_commands.txt")).toPath(), StandardCharsets.UTF_8);
        AGPTestHost.reset();
        device = new EngineDevice(1000);
        device.host = "TestActivity".equals(System.getProperty("start.host")) ? TestActivity.class : MainActivity.class;
        System.out.println("== start " + device.host.getSimpleName());
        device.start();
        // the device's screen is on: the game's window is shown, so its views print and take taps
        device.controller.visible();
        screens.add(device.controller);
        settle();
        for (String line : script) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            System.out.println("== " + line);
            if (line.startsWith("tap ")) {
                View view = find(line.substring(4).trim());
                if (view != null) {
                    view.performClick();
                }
            } else if (line.startsWith("type ")) {
                String[] field = line.substring(5).trim().split(" ", 2);
                View view = find(field[0]);
                if (view instanceof TextView) {
                    view.requestFocus();
                    ((TextView) view).setText(field.length > 1 ? field[1] : "");
                }
            } else if (line.equals("back")) {
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            } else {
                EngineDevice.command(line);
            }
            settle();
        }
        System.out.println("== end");
        if (screens.contains(device.controller)) {
            device.finish();
        }
    }

    private Activity top() {
        return screens.get(screens.size() - 1).get();
    }

    /**
     * The view with that id on the screen shown (its dialog first), or null when the player can't
     * see it.
     */
    private View find(String idName) {
        Activity top = top();
        Dialog dialog = ShadowDialog.getLatestDialog();
        int id = top.getResources().getIdentifier(idName, "id", top.getPackageName());
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null) {
            view = top.findViewById(id);
        }
        if (view == null || !view.isShown()) {
            System.out.println("   (no " + idName + " on the screen)");
            return null;
        }
        return view;
    }

    /**
     * Runs the device (frames, the main thread, the system starting and ending screens, the player
     * allowing what is asked) until nothing new has happened for a second.
     */
    private void settle() throws Exception {
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 20000;
        while (System.currentTimeMillis() - quietSince < 1000 && System.currentTimeMillis() < end) {
            frame();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            boolean changed = system();
            changed |= print();
            if (changed) {
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }

    /**
     * The GL thread draws a frame of the game view while the game runs.
     */
    private void frame() throws Exception {
        if (!screens.isEmpty() && screens.get(0) == device.controller && device.gameView() != null) {
            device.frame();
        }
    }

    /**
     * What the system does: starts the activity the app asked for, ends finished ones, and the
     * player allows a permission asked for.
     */
    private boolean system() {
        boolean changed = false;
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() != null) {
            try {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                screens.get(screens.size() - 1).pause();
                screens.add(Robolectric.buildActivity(cls, next).setup());
            } catch (ClassNotFoundException e) {
                System.out.println("   (opens " + next + ")");
            }
            changed = true;
        } else if (next != null) {
            System.out.println("   (opens " + next + ")");
            changed = true;
        }
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing()) {
                screens.get(i).pause().stop().destroy();
                screens.remove(i);
                if (!screens.isEmpty() && i == screens.size()) {
                    screens.get(i - 1).resume();
                }
                changed = true;
            }
        }
        if (!screens.isEmpty()) {
            ShadowActivity top = shadowOf(top());
            ShadowActivity.PermissionsRequest request = top.getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                int[] granted = new int[request.requestedPermissions.length];
                for (int i = 0; i < granted.length; i++) {
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions[i]);
                    granted[i] = PackageManager.PERMISSION_GRANTED;
                }
                top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
                System.out.println("   (player allows " + String.join(", ", request.requestedPermissions) + ")");
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Prints the engine's new calls, a new toast, and the screen when what it shows has changed.
     */
    private boolean print() throws Exception {
        boolean changed = false;
        List<String> log = EngineDevice.log();
        for (; engineLines < log.size(); engineLines++) {
            System.out.println("   engine <- " + log.get(engineLines));
            changed = true;
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            System.out.println("   toast: " + toast);
            lastToast = toast;
            changed = true;
        }
        if (screens.isEmpty()) {
            return changed;
        }
        StringBuilder screen = new StringBuilder("   screen " + top().getClass().getSimpleName() + ":");
        texts(top().getWindow().getDecorView(), screen);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            screen.append(" | dialog:");
            texts(dialog.getWindow().getDecorView(), screen);
        }
        if (!screen.toString().equals(lastScreen)) {
            System.out.println(screen);
            lastScreen = screen.toString();
            changed = true;
        }
        return changed;
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText().toString().replace('\n', ' ')).append("]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
