/*
 * Shared base for the option dialogs. It holds the ResultListener that subclasses call on OK, and
 * turns DPAD center and space into clicks on any view that uses it as key listener. It also hides
 * the soft keyboard before any dismiss.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

/**
 * Base dialog that turns center and space key presses into clicks and hides the soft keyboard on dismiss
 */
public abstract class BaseDialog extends com.zenlaro.client.android.ui.commons.dialog.BaseDialog implements View.OnClickListener, View.OnKeyListener {

    /**
     * Stays null until setListener is called; subclasses check it and skip reporting a result when
     * it is null.
     */
    protected ResultListener listener;

    public BaseDialog(Context context) {
        super(context);
    }

    public final void setListener(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean handled = false;

        switch (keyCode) {

            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                handled = true;
                // Both key down and key up are consumed, but the click is posted only on down, so
                // one press gives exactly one click.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    KeyboardUtils.postClick(v);
                }
                break;

        }
        return handled;
    }

    @Override
    public void dismiss() {
        final InputMethodManager inputMethodManager  = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        final View focusedView = getCurrentFocus();

        // Without a focused view there is no window token to pass, so hiding is skipped and the
        // dialog is dismissed directly.
        if(inputMethodManager.isActive() && focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }

        super.dismiss();
    }

}
