package com.zenlaro.client.android.screens;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.ui.util.EditTextUtils;

/**
 * Allows hard-keyboard inputs.
 */
final class EnterKeyListener implements View.OnKeyListener {

    /**
     * A reference to the containing screen.
     */
    final FullTextScreen screen;

    /**
     * @param screen A reference to the containing screen.
     */
    EnterKeyListener(final FullTextScreen screen) {
        this.screen = screen;
    }

    @Override
    public boolean onKey(final View view, final int keyCode, final KeyEvent keyEvent) {
        boolean consumed = false;
        // If the key equals ENTER, then capture it.
        if (keyCode == KeyEvent.KEYCODE_ENTER) {

            // The newline is inserted on key down only, so one press adds one line.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                EditTextUtils.insertText("\n", this.screen.editText);
            }

            // Both down and up of Enter are consumed so the default Enter handling never runs;
            // other keys pass through unconsumed.
            consumed = true;

        }
        return consumed;
    }

}
