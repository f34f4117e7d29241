/*
 * When the editable barcode value loses focus, this builds an answer from its text, without image
 * bytes. The screen context then shows the value-change data for the session's event id. Gaining
 * focus does nothing.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.bridelin.zenlaro.client.g.form.AnswerResult;

final class FocusChangeListener2 implements View.OnFocusChangeListener {
	final BarcodeCaptureView host;
	FocusChangeListener2(final BarcodeCaptureView host) {
		this.host = host;
	}
	@Override
	public final void onFocusChange(
			final View v,
			final boolean hasFocus
	) {
		if (!hasFocus) {
			final AnswerResult result = new AnswerResult(this.host.session.getQuestionKey(),
					this.host.session.getAnswerKey(),
					host.resultView.getText().toString());
			this.host.screenContext.showDialog(this.host.createValueChangeData(
						(byte) this.host.session.getEventId(),
						result));
		}
	}
}
