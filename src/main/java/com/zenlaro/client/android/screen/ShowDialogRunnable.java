/*
 * Shows a progress dialog with the given text and Color2 for the ScreenManager. If its dialog is
 * already showing, only the title is updated, so no second dialog is stacked. Otherwise a new one
 * is created and stored in owner.dialog.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.ui.commons.CustomProgressDialog;

final class ShowDialogRunnable implements Runnable {
    final ScreenManager owner;
    final String text;
    final Color2 callback;

    ShowDialogRunnable(ScreenManager screenManager, String text, Color2 callback) {
        this.owner = screenManager;
        this.text = text;
        this.callback = callback;
    }

    @Override
    public final void run() {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.updateTitle(this.text, this.callback);
        } else {
            owner.dialog = CustomProgressDialog.show(this.text, null, null, this.callback, null);
        }
    }
}
