package com.zenlaro.client.android.screens;

/**
 * Dismisses the dialog of the web screen if it is showing
 */

final class DismissDialogTask implements Runnable {
	final WebScreenView host;
	DismissDialogTask(final WebScreenView host) {
		this.host = host;
	}
	@Override
	public final void run() {
		// Does nothing when no dialog was created or it is already hidden.
		if (host.loadingDialog != null) {
			if (host.loadingDialog.isShowing()) {
				host.loadingDialog.dismiss();
			}
		}
	}
}
