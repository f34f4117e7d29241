/*
 * Turns an Android key code into a short text label for the main-row digits, the numpad digits,
 * the letters A to Z and the function keys F1 to F12, and returns null for every other key. For
 * main-row digits and letters the label is not worked out from the key code at all but is the
 * character the caller passes in unicodeChar. So the result follows whatever modifier state and
 * keyboard layout produced that character. Numpad digits and function keys always get a fixed
 * name. The class keeps no state and has a single static method.
 */
package com.zenlaro.client.android.util.keycodes;

import android.view.KeyEvent;

public final class KeyCodeNames {

    /**
     * keyCode alone picks the branch, and unicodeChar is read only in the digit and letter
     * branches. The cast to char keeps just the low 16 bits of unicodeChar. So KEYCODE_A with 65
     * gives "A", with 97 gives "a", and with 0 gives a one-character string holding U+0000 rather
     * than null. KEYCODE_NUMPAD_5 gives "NUMPAD5" whatever unicodeChar holds.
     */
    public static String keyCodeToString(final int keyCode, final int unicodeChar) {
        String result;
        switch (keyCode) {

            // A main-row digit echoes the supplied character unchanged. KEYCODE_1 passed together
            // with '!' returns "!", not "1", so the label matches the character actually typed
            // rather than the key cap.
            case KeyEvent.KEYCODE_0:
                result = Character.toString((char) unicodeChar);
                break;
            // Numpad digits ignore unicodeChar and get a fixed name. This keeps them apart from
            // the main-row digits even when both would produce the same character, e.g. "NUMPAD0"
            // versus "0".
            case KeyEvent.KEYCODE_NUMPAD_0:
                result = "NUMPAD0";
                break;
            case KeyEvent.KEYCODE_1:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_1:
                result = "NUMPAD1";
                break;
            case KeyEvent.KEYCODE_2:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_2:
                result = "NUMPAD2";
                break;
            case KeyEvent.KEYCODE_3:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_3:
                result = "NUMPAD3";
                break;
            case KeyEvent.KEYCODE_4:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_4:
                result = "NUMPAD4";
                break;
            case KeyEvent.KEYCODE_5:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_5:
                result = "NUMPAD5";
                break;
            case KeyEvent.KEYCODE_6:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_6:
                result = "NUMPAD6";
                break;
            case KeyEvent.KEYCODE_7:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_7:
                result = "NUMPAD7";
                break;
            case KeyEvent.KEYCODE_8:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_8:
                result = "NUMPAD8";
                break;
            case KeyEvent.KEYCODE_9:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_NUMPAD_9:
                result = "NUMPAD9";
                break;

            // Letters also echo unicodeChar. The case of the result therefore comes from the
            // caller: the same key gives "q" or "Q" depending on the character passed. A layout
            // that maps the key to another letter yields that other letter.
            case KeyEvent.KEYCODE_A:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_B:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_C:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_D:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_E:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_F:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_G:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_H:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_I:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_J:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_K:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_L:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_M:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_N:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_O:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_P:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_Q:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_R:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_S:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_T:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_U:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_V:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_W:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_X:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_Y:
                result = Character.toString((char) unicodeChar);
                break;
            case KeyEvent.KEYCODE_Z:
                result = Character.toString((char) unicodeChar);
                break;

            // Function keys yield their fixed names "F1" through "F12", and unicodeChar is not
            // consulted.
            case KeyEvent.KEYCODE_F1:
                result = "F1";
                break;
            case KeyEvent.KEYCODE_F2:
                result = "F2";
                break;
            case KeyEvent.KEYCODE_F3:
                result = "F3";
                break;
            case KeyEvent.KEYCODE_F4:
                result = "F4";
                break;
            case KeyEvent.KEYCODE_F5:
                result = "F5";
                break;
            case KeyEvent.KEYCODE_F6:
                result = "F6";
                break;
            case KeyEvent.KEYCODE_F7:
                result = "F7";
                break;
            case KeyEvent.KEYCODE_F8:
                result = "F8";
                break;
            case KeyEvent.KEYCODE_F9:
                result = "F9";
                break;
            case KeyEvent.KEYCODE_F10:
                result = "F10";
                break;
            case KeyEvent.KEYCODE_F11:
                result = "F11";
                break;
            case KeyEvent.KEYCODE_F12:
                result = "F12";
                break;

            // Any key code not listed gives null, including space, enter, punctuation, arrows and
            // modifier keys, so callers must check for null before using the label.
            default:
                result = null;
        }
        return result;
    }
}
