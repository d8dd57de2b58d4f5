package com.norlavex.lib;

import android.app.Activity;

/**
 * The game view for Android 4.0 and later: it keeps the GL context while the activity is paused,
 * so the engine's textures survive a pause.
 */
public class DemoGLSurfaceViewUpFour extends DemoGLSurfaceView {

    public DemoGLSurfaceViewUpFour(Activity activity) {
        super(activity);
        setPreserveEGLContextOnPause(true);
    }
}
