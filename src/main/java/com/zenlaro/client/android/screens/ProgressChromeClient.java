/*
 * Closes the web screen's progress dialog once page loading reports 100 percent. Lower progress
 * values, or a null dialog, are ignored.
 */
package com.zenlaro.client.android.screens;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ProgressChromeClient extends WebChromeClient {
	final WebScreenView host;
	ProgressChromeClient(final WebScreenView host) {
		this.host = host;
	}
	@Override
	public final void onProgressChanged(final WebView view, final int newProgress) {
		if (
				this.host.progressDialog != null && newProgress == 100) {
			this.host.progressDialog.dismiss();
		}
	}
}
