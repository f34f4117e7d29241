/*
 * Replaces the ScreenManager's validation dialog with a new one built from the captured title,
 * texts, actions and handler, then shows it. The constructor only stores arguments, and all view
 * work happens in run.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.ui.commons.dialog.ValidationDialog;

final class CreateDialogRunnable implements Runnable {
    final ScreenManager owner;
    final String title;
    final String message;
    final boolean cancelable;
    final String subtitle;
    final Color2 positiveAction;
    final Color2 negativeAction;
    final Paint2 actionHandler;

    CreateDialogRunnable(ScreenManager screenManager, String title, String message, String subtitle, Color2 positiveAction, Color2 negativeAction, Paint2 actionHandler) {
        this.owner = screenManager;
        this.title = title;
        this.message = message;
        // cancelable is not a constructor parameter and is always true, so every dialog made here
        // can be cancelled by the user.
        this.cancelable = true;
        this.subtitle = subtitle;
        this.positiveAction = positiveAction;
        this.negativeAction = negativeAction;
        this.actionHandler = actionHandler;
    }

    @Override
    public final void run() {
        // A dialog that is still open is dismissed and cleared first, so it is not left on screen
        // behind the new one.
        if (owner.commonsHelper != null) {
            owner.commonsHelper.dismiss();
            this.owner.commonsHelper = null;
        }
        this.owner.commonsHelper = new ValidationDialog(owner.appContext.host, title, this.message, cancelable, this.subtitle, positiveAction, negativeAction, actionHandler);
        this.owner.commonsHelper.setCancelable(cancelable);
        // Width is the app context's smallest dimension; -2 is WRAP_CONTENT, so the height fits
        // the content.
        this.owner.commonsHelper.getWindow().setLayout(owner.appContext.getSmallestDimension(), -2);
        this.owner.commonsHelper.show();
    }
}
