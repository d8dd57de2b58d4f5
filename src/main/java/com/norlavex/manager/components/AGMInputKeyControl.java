package com.norlavex.manager.components;

import android.view.InputDevice;
import android.view.KeyEvent;

/**
 * Tells gamepad keys from the keys of the device itself (Back, volume, a keyboard).
 */
public class AGMInputKeyControl {

    /**
     * A gamepad button, or any key that comes from a gamepad or joystick.
     */
    public static boolean isGamePadDevice(int keyCode, KeyEvent event) {
        if (KeyEvent.isGamepadButton(keyCode)) {
            return true;
        }
        if (event == null) {
            return false;
        }
        int source = event.getSource();
        return (source & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD
                || (source & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
    }
}
