/*
 * Posted by TextInputDialog. When run, it focuses that dialog's input field, then shows the
 * keyboard for it with type byte 0.
 */
package com.zenlaro.client.android.ui.dialog;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

/**
 * Focuses the text input field and shows the keyboard
 */
final class TextInputFocusRunnable implements Runnable {

    final TextInputDialog dialog;

    TextInputFocusRunnable(TextInputDialog d) {
        this.dialog = d;
    }

    @Override
    public final void run() {
        dialog.inputField.requestFocus();
        KeyboardUtils.showKeyboardForType(dialog.inputField, (byte) 0);
    }
}
