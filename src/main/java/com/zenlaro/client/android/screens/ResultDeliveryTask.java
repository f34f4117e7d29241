/*
 * Runnable posted 200 ms after a scan when auto submit is off. It shows the value-change dialog
 * for the captured answer, text and image bytes, under the session's event id.
 */
package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.g.form.AnswerResult;

/**
 * Delivers the data for the barcode field
 */

final class ResultDeliveryTask implements Runnable {
	final BarcodeCaptureView view;
	final AnswerResult result;
	ResultDeliveryTask(final BarcodeCaptureView view, final AnswerResult result) {
		this.view = view;
		this.result = result;
	}
	@Override
	public final void run() {
		this.view.screenContext.showDialog(this.view.createValueChangeData(
				(byte) this.view.session.getEventId(),
				this.result));
	}
}
