/*
 * Runnable that presses a ValidationDialog's OK button with performClick; the dialog posts it 200
 * ms after Enter is released.
 */
package com.zenlaro.client.android.ui.commons;

/*package*/ final class OkButtonClicker implements Runnable {

	final ValidationDialog dialog;

	/*package*/ OkButtonClicker(ValidationDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void run() {
		dialog.okButton.performClick();
	}
}
