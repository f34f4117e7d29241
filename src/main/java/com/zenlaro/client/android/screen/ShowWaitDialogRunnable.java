/*
 * Builds a ValidationDialog with no subtitle from the TextualItem's weight, message, text, labels
 * and actions plus the given title, stores it in the WaitScreen and shows it. WaitScreen posts
 * this runnable for weight 1.
 */
package com.zenlaro.client.android.screen;

import android.os.Handler;

import com.bridelin.zenlaro.client.g.form.TextualItem;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.commons.KeyListenerAttacher;
import com.zenlaro.client.android.ui.commons.ValidationDialog;

final class ShowWaitDialogRunnable implements Runnable {
    final WaitScreen owner;
    final TextualItem data;
    final String title;
    final ColorScheme actions;

    ShowWaitDialogRunnable(WaitScreen waitScreen, TextualItem data, String title, ColorScheme styler) {
        this.owner = waitScreen;
        this.data = data;
        this.title = title;
        this.actions = styler;
    }

    @Override
    public final void run() {
        owner.dialog = new ValidationDialog(data.weight(), data.getMessage(), data.text(), title, null, data.getPositiveLabel(), data.getNegativeLabel(), data.getPositiveAction(), data.getNegativeAction());
        if (owner.dialog != null) {
            // The WaitScreen is the listener, so confirm and back reach its onConfirm and onBack.
            owner.dialog.listener = owner;
            // Width is the smallest dimension; -2 is WRAP_CONTENT for the height.
            owner.dialog.getWindow().setLayout(ClientProxy.getInstance().getSmallestDimension(), -2);
            // Not cancelable, so the back key does not cancel it; WaitScreen dismisses it in
            // onConfirm and onBack.
            owner.dialog.setCancelable(false);
            owner.dialog.show();
            // KeyListenerAttacher runs 200 ms after show, on the looper of the current thread.
            new Handler().postDelayed(new KeyListenerAttacher(owner.dialog), 200);
        }
    }
}
