/*
 * A message screen that, after its normal hide handling, passes a stored model to an optional
 * ItemCallback, so the code that created it learns when it is hidden.
 */
package com.zenlaro.client.android.media;

import android.view.View;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.screens.MessageScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;

final class ButtonScreenView extends MessageScreenView {
	final ScreenFactory parentFactory;
	final ItemCallback hiddenListener;
	final ExtendedAnswerGroup hiddenScreenModel;

	/**
	 * screenModel is kept separately from aAnswerGroup; ScreenFactory passes the same object for
	 * both.
	 */
	ButtonScreenView(
			ScreenFactory parentFactory, View aRootLayout,
			ExtendedAnswerGroup aAnswerGroup, boolean aIsLastScreen, ScreenCallbacks aScreenEventListener,
			ControlCallback aEntry,
			ErrorHandler aScreenInfo,
			ItemCallback aScreenHiddenListener, ExtendedAnswerGroup screenModel
	) {
		super(
				aRootLayout, aAnswerGroup, aIsLastScreen, aScreenEventListener, aEntry, aScreenInfo
		);
		this.parentFactory = parentFactory;
		this.hiddenListener = aScreenHiddenListener;
		this.hiddenScreenModel = screenModel;
	}

	@Override
	public final void onHide() {
		// The superclass hide runs first, so the callback sees the screen already hidden; with no
		// callback only the normal hide happens.
		super.onHide();
		if (hiddenListener != null) {
			hiddenListener.accept(this.hiddenScreenModel);
		}
	}
}
