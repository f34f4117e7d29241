/*
 * Lets cancelling the scan dialog, for example with the back key, post the decoder release on
 * BarcodeCaptureView; onGranted installs it on scanDialog.
 */
package com.zenlaro.client.android.screens;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
	final BarcodeCaptureView host;
	CancelListener(final BarcodeCaptureView host) {
		this.host = host;
	}
	@Override
	public final void onCancel(DialogInterface dialog) {
		// Scan dialog was cancelled, release the decoder
		this.host.scheduleRelease();
	}
}
