/*
 * Converts a key event to the one printable character it produces, using the shift flag passed in
 * instead of the event's own meta state.
 */
package com.norlavex.support.utils;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;

/**
 * 键盘输入工具
 */
public class InputUtil {

    /**
     * 按键对应的字符；不可打印的按键返回 null
     */
    public static String getKeyCodeString(KeyEvent event, boolean shiftPressed) {
        if (event == null) {
            return null;
        }
        int unicode = event.getUnicodeChar(shiftPressed ? KeyEvent.META_SHIFT_ON : 0);
        // Zero means no character, and the COMBINING_ACCENT bit marks a dead key.
        if (unicode == 0 || (unicode & KeyCharacterMap.COMBINING_ACCENT) != 0 || Character.isISOControl(unicode)) {
            return null;
        }
        return String.valueOf((char) unicode);
    }
}
