/*
 * Key listener that makes Enter insert a newline into the text box; all other keys pass through
 * untouched.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.ui.util.EditTextUtils;

final class TextBoxKeyListener implements View.OnKeyListener {
    final TextItemTextBox textBox;

    TextBoxKeyListener(TextItemTextBox textBox) {
        this.textBox = textBox;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // 66 is KeyEvent.KEYCODE_ENTER and action 0 is ACTION_DOWN, so one press adds one newline
        // while both down and up are consumed.
        if(keyCode == 66) {
            if(event.getAction() == 0) {
                EditTextUtils.insertText("\n", this.textBox);
            }

            return true;
        } else {
            return false;
        }
    }
}
