/*
 * Runs after being posted from PasswordDialog: it moves focus to that dialog's input field, then
 * asks KeyboardUtils to show the keyboard with type byte 0.
 */
package com.zenlaro.client.android.ui.dialog;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

/**
 * Focuses the password field and shows the keyboard
 */
final class PasswordFocusRunnable implements Runnable {

    final PasswordDialog dialog;

    PasswordFocusRunnable(PasswordDialog d) {
        this.dialog = d;
    }

    @Override
    public final void run() {
        dialog.inputField.requestFocus();
        KeyboardUtils.showKeyboardForType(dialog.inputField, (byte) 0);
    }
}
