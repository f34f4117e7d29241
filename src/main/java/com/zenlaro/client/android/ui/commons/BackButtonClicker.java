/*
 * Runnable that presses a ValidationDialog's back button by calling performClick on it, so the
 * button's click listener fires; ValidationDialog posts it with a delay after an Escape or Back
 * key is released.
 */
package com.zenlaro.client.android.ui.commons;

/*package*/ final class BackButtonClicker implements Runnable {

    final ValidationDialog dialog;

    /*package*/ BackButtonClicker(ValidationDialog dialog) {
		this.dialog = dialog;
    }

    @Override
    public final void run() {
    	dialog.backButton.performClick();
    }
}
