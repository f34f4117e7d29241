/*
 * Runs as a deferred task that takes focus away from one view and hides its keyboard, unless a
 * different text field holds the focus by the time it runs.
 */
package com.zenlaro.client.android.app;

import android.view.View;
import android.widget.EditText;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class ClearFocusTask implements Runnable {
    final AbstractMainActivity activity;
    final View view;

    ClearFocusTask(AbstractMainActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        View focus = this.activity.getCurrentFocus();
        if (!(focus instanceof EditText) || this.view == focus) {
            // The view must have a focus listener set, or this line throws; the listener is told
            // about the loss before clearFocus runs.
            this.view.getOnFocusChangeListener().onFocusChange(this.view, false);
            this.view.clearFocus();
            KeyboardUtils.hideKeyboardFor(this.view);
        }
    }
}
