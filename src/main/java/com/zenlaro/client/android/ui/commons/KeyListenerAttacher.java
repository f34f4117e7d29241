/*
 * Runnable that registers a ValidationDialog as its own key listener, so that its onKey starts
 * handling Escape, Back and Enter.
 */
package com.zenlaro.client.android.ui.commons;

public final class KeyListenerAttacher implements Runnable {

    final ValidationDialog dialog;

    public KeyListenerAttacher(ValidationDialog dialog) {
		this.dialog = dialog;
    }

    @Override
    public final void run() {
    	dialog.setOnKeyListener(dialog);
    }
}
