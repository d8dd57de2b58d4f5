package com.norlavex.platform.components;

/**
 * Marks the SDK ready for login once init has registered its receivers; AGPManager.eglsLogin
 * opens the sign-in screen only then.
 */
public class LoginDelegate {
    private static LoginDelegate instance = null;

    public static synchronized LoginDelegate getInstance() {
        if (instance == null) {
            instance = new LoginDelegate();
        }
        return instance;
    }

    private LoginDelegate() {
    }

    public void init() {
        SdkHelper.getInstance().setSdkReady(true);
        AGPLogger.log("LoginDelegate -> init():sdk ready");
    }
}
