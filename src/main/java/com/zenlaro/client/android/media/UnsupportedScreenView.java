/*
 * Fallback screen for model types that the factory does not handle; it shows only a title bar or
 * header and the question text, always reports itself valid and has no event data.
 */
package com.zenlaro.client.android.media;

import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.util.IntPair;

public final class UnsupportedScreenView extends BaseScreenView {

	private final AnswerGroup answerGroup;

	/**
	 * A last screen gets a main layout with a title bar, while any other screen reuses the shared
	 * header bar and puts its content inside a new scroll view.
	 */
	public UnsupportedScreenView(View rootView, ExtendedAnswerGroup screenModel,
			boolean isLastScreen,
			ScreenCallbacks screenState,
			ControlCallback listener,
			ErrorHandler screenInfo) {
		super(rootView, screenModel, isLastScreen, screenState, listener, screenInfo);
		this.answerGroup = screenModel;
		ViewGroup contentContainer;
		if (this.isLastScreen) {
			contentContainer = ViewStyleFactory.createMainLinearLayout(this.getContext());
			addView(contentContainer);
			addTitleBar(answerGroup, contentContainer);
		} else {
			createHeaderBar(answerGroup);
			View contentScrollable = ViewStyleFactory.createSimpleScrollView();
			addView(contentScrollable);
			// The scroll view's inner container is found by id, so its layout must contain
			// MoveletScreenContent.
			contentContainer = (ViewGroup) contentScrollable.findViewById(R.id.MoveletScreenContent);
		}
		this.screenTheme.decrypt("not-supported-screen-type");
		// The question text goes into whichever container the branch above chose.
		addQuestionText(contentContainer);
	}

	@Override
	public final void release() {
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onHide() {
	}

	@Override
	public final void onSizeChanged(IntPair indices) {
	}

	@Override
	public final Object getEventData() {
		return null;
	}

	@Override
	public final void onActionButtonClick() {
	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final void onDestroy2() {
	}

}
