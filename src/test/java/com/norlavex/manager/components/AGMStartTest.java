/*
 * Robolectric tests of the game start and its failure dialogs. A normal launch shows a splash with
 * a progress bar over the hidden game view; when loading finishes, the progress is full, the
 * splash is gone, the view is visible, the asset files are released and the engine has received
 * its settings. A second start finds the released files and skips the splash. The error test
 * launches three times, with too little space, no storage and no engine library, and waits through
 * assertDialog for the matching message.
 */
package com.norlavex.manager.components;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlavex.lib.EngineDevice;
import com.norlavex.support.R;
import com.norlavex.support.anim.view.EnergySplashView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The start, from TestActivity to a loaded engine and a shown game view, and its error
 * paths.
 */
@RunWith(RobolectricTestRunner.class)
public class AGMStartTest {

    private EngineDevice device;

    @After
    public void tearDown() {
        if (device != null) {
            device.finish();
        }
    }

    @Test
    public void startReleasesFilesLoadsEngineAndShowsGame() throws Exception {
        // The constructor argument acts as free storage in MB: 100 below produces "Available:
        // 100.0MB", and 1000 is enough to start.
        device = new EngineDevice(1000);
        device.launch(null);
        ViewGroup gameLayout = (ViewGroup) device.gameView().getParent();
        // The splash is the layout's second child, after the game view, and its first child is the
        // progress bar.
        EnergySplashView splash = (EnergySplashView) gameLayout.getChildAt(1);
        final ProgressBar progress = (ProgressBar) splash.getChildAt(0);
        // The game view stays hidden until loading completes.
        assertEquals(View.GONE, device.gameView().getVisibility());

        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return device.gameView().getVisibility() == View.VISIBLE;
            }
        });
        // Once the view is shown, the progress bar is full, the splash has been removed from the
        // layout, and the host's init callback has run once.
        assertEquals(100, progress.getProgress());
        assertEquals(null, splash.getParent());
        assertEquals(1, device.calls("callbackInitOK").size());
        // file.prop's files are released, the two parts of data/info.txt joined
        File dir = EngineDevice.dir();
        assertTrue(new File(dir, "libgame.so").length() > 0);
        assertEquals("Game data released from the assets by AGMHelper,\njoined from the two parts that file.prop counts.\n",
                new String(java.nio.file.Files.readAllBytes(new File(dir, "data/info.txt").toPath()), "UTF-8"));
        // the loaded engine got the native cache
        EngineDevice.waitForLog("nativeSetString path " + dir, "nativeSetString log false", "nativeSetString wifi false",
                "nativeSetString platformDevice " + android.os.Build.MODEL);

        // a second start finds the released files and does not release them again
        device.finish();
        // Deleting one released file shows that the next start does not release again: the file
        // stays missing.
        assertTrue(new File(dir, "data/info.txt").delete());
        device = new EngineDevice(1000);
        device.start();
        assertFalse(new File(dir, "data/info.txt").exists());
        // On this start the layout holds only the game view, with no splash.
        assertEquals(1, ((ViewGroup) device.gameView().getParent()).getChildCount());
        // The engine is initialised with 1280 and 720.
        EngineDevice.waitForLog("nativeInit 1280 720");
    }

    @Test
    public void startStopsWithDialogWithoutStorageSpaceOrEngine() throws Exception {
        // too little space on the first run
        device = new EngineDevice(100);
        device.launch(null);
        assertDialog("Not enough free storage. Available: 100.0MB");

        // no storage (EglsBase then makes its EGLS folder at the file system's root)
        boolean hadRootEgls = new File("/EGLS").exists();
        device = new EngineDevice(1000);
        // External storage is marked removed before the launch, so the start finds no storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        device.launch(null);
        assertDialog("No storage available. The game cannot start.");
        if (!hadRootEgls) {
            delete(new File("/EGLS"));
        }

        // no engine library to load
        device = new EngineDevice(1000);
        // Starting and finishing once releases the files; libgame.so is then deleted, so the next
        // launch finds no engine library to load.
        device.start();
        device.finish();
        assertTrue(new File(EngineDevice.dir(), "libgame.so").delete());
        device = new EngineDevice(1000);
        device.launch(null);
        Dialog dialog = assertDialog("Failed to load the game library.");
        // Pressing the dialog's positive button must finish the activity.
        dialog.findViewById(R.id.positiveButton).performClick();
        assertTrue(device.activity.isFinishing());
    }

    /**
     * Deletes depth first, because a directory must be empty before it can be deleted; listFiles
     * returns null for a plain file, so the loop is skipped.
     */
    private static void delete(File file) {
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * Polls until the latest dialog is showing with exactly this message, then returns it so the
     * caller can press its buttons.
     */
    private Dialog assertDialog(final String message) {
        EngineDevice.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog dialog = ShadowDialog.getLatestDialog();
                return dialog != null && dialog.isShowing()
                        && message.equals(((TextView) dialog.findViewById(R.id.message)).getText().toString());
            }
        });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog;
    }
}
