/*
 * Handler owned by BarcodeCaptureView. release() sends it an empty message, and handleMessage only
 * defers to the base Handler.
 */
package com.zenlaro.client.android.screens;

import android.os.Handler;
import android.os.Message;

final class CaptureHandler extends Handler {
	final BarcodeCaptureView host;
	CaptureHandler(final BarcodeCaptureView host) {
		this.host = host;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}
}
