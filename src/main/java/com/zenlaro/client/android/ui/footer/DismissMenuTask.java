/*
 * Runnable posted by FooterBar that dismisses its overflow menu dialog, doing nothing when no
 * dialog exists or it is hidden.
 */
package com.zenlaro.client.android.ui.footer;

final class DismissMenuTask implements Runnable {

	final FooterBar footerBar;

	DismissMenuTask(FooterBar footerBar) {
		this.footerBar = footerBar;
	}

	@Override
	public final void run() {
		if(this.footerBar.threeDotDialog != null && this.footerBar.threeDotDialog.isShowing()) {
			this.footerBar.threeDotDialog.dismiss();
		}
	}
}
