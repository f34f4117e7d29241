/*
 * Touch listener that, while the text box has focus, keeps ancestor views from intercepting its
 * touches until the finger lifts.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.view.MotionEvent;
import android.view.View;

final class TextBoxTouchListener implements View.OnTouchListener {
    final TextItemTextBox textBox;

    TextBoxTouchListener(TextItemTextBox textBox) {
        this.textBox = textBox;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        if(this.textBox.hasFocus()) {
            view.getParent().requestDisallowInterceptTouchEvent(true);
            // Masking with 255 (ACTION_MASK) drops the pointer index; 1 is ACTION_UP, which hands
            // interception back to the parent.
            switch(event.getAction() & 255) {
                case 1:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
                default:
                    break;
            }
        }

        // Returning false lets the view still handle the touch itself.
        return false;
    }
}
