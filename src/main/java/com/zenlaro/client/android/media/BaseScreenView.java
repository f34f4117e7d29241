/*
 * Provides the base for the screen views of a form. Each screen is a vertical LinearLayout that
 * takes the remaining height of its parent and keeps the screen model, its callbacks and display
 * settings read from ClientProxy when it is built. Subclasses build their content with the helpers
 * here. Some of them look up the shared header and footer bars in rootView by id, and others
 * create title bars, toolbars, search bars and the question text. onRefresh styles the question
 * text only after a helper has created it, and reset only rebinds a title bar made by addTitleBar.
 */
package com.zenlaro.client.android.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.ScreenValueChangeData;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.complex.ComplexTitleBar;
import com.zenlaro.client.android.ui.complex.ComplexToolbar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.search.SearchBarView;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Subclasses supply the lifecycle hooks (release, onDestroy2, onSizeChanged) and validation; this
 * class keeps the shared state and the view-building helpers.
 */
public abstract class BaseScreenView extends LinearLayout implements BaseListener {
	public final ValueCodec screenTheme;
	public final ControlCallback listener;
	public final ExtendedAnswerGroup screenModel;
	public final ColorScheme screenLayout;
	public final byte screenOrientation;
	public final ValueProvider screenParams;
	public final ScreenCallbacks screenContext;
	/**
	 * screenContext and screenState hold the same ScreenCallbacks object; both names are read by
	 * subclasses and helpers.
	 */
	public final ScreenListener screenState;
	public final boolean isLastScreen;
	public final ErrorHandler screenInfo;
	/**
	 * Set from KeyboardUtils.hasHardwareKeyboard, not from any screen-size check.
	 */
	public final boolean isTablet;
	public final LayoutInflater layoutInflater;
	public final View rootView;
	/**
	 * Taken from KeyboardUtils.getInputPreference at construction and never changed afterwards.
	 */
	protected final int screenWidth;
	/**
	 * width and height are 0 until the first layout pass; onLayout then overwrites them with the
	 * latest bounds.
	 */
	protected int width;
	protected int height;
	/**
	 * Footer bar layout parameters saved before the footer bar is hidden,
	 * used to restore it afterwards.
	 */
	int savedWidth = 0;
	/**
	 * Written by ScreenFactory.update. The footer is restored only when savedWidth and savedHeight
	 * are both non-zero; savedWeight is not checked.
	 */
	int savedHeight = 0;
	float savedWeight = 0;
	/**
	 * The padding and margin values are converted from dp once, in the constructor; the int cast
	 * drops any fractional pixel.
	 */
	public final int paddingLeft;
	public final int paddingTop;
	public final int paddingRight;
	public final int paddingLarge;
	public final int paddingBottom;
	public final int marginBottom;
	/**
	 * Stays null until addQuestionText or getQuestionTextView runs; while it is null, onRefresh
	 * does nothing.
	 */
	public TextView questionTextView;
	/**
	 * Set only by addTitleBar; reset rebinds it to the model when it exists.
	 */
	protected ComplexTitleBar actionBar;

	public BaseScreenView(View rootView, ExtendedAnswerGroup screenModel, boolean isLastScreen,
			ScreenCallbacks screenState,
			ControlCallback listener, ErrorHandler screenInfo) {
		// The context is the ClientProxy host, not the context of rootView.
		super(ClientProxy.getInstance().host);
		this.screenModel = screenModel;
		// isTablet and screenWidth are fixed here; changing the keyboard or input preference later
		// does not update them.
		this.isTablet = KeyboardUtils.hasHardwareKeyboard(getContext());
		this.screenWidth = KeyboardUtils.getInputPreference(getContext());
		this.screenContext = screenState;
		this.screenState = this.screenContext;
		this.rootView = rootView;
		this.isLastScreen = isLastScreen;
		this.screenOrientation = ClientProxy.getInstance().displayMode;
		this.screenParams = screenModel.getValueProvider();
		this.screenLayout = screenModel.getColorScheme();
		this.screenTheme = ClientProxy.getInstance().textProvider;
		this.paddingLeft = (int) DisplayUtils.dpToPx(6);
		this.paddingTop = (int) DisplayUtils.dpToPx(6);
		this.paddingRight = (int) DisplayUtils.dpToPx(6);
		this.paddingLarge = (int) DisplayUtils.dpToPx(10);
		this.paddingBottom = (int) DisplayUtils.dpToPx(6);
		this.marginBottom = (int) DisplayUtils.dpToPx(6);
		this.listener = listener;
		this.screenInfo = screenInfo;
		this.layoutInflater = (LayoutInflater)
				ClientProxy.getInstance().host.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Width MATCH_PARENT, height 0 and weight 1 make this view take the leftover height of a
		// vertical LinearLayout parent instead of measuring its own height.
		setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0f
		));
		setOrientation(LinearLayout.VERTICAL);
		// The tag marks this view as a question view for code that inspects view tags.
		setTag(R.id.tag_question_view, Boolean.TRUE);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		new StringBuilder("onLayout(changed=").append(changed).append(", width=").append(r - l).append(", height=")
				.append(b - t);
		// Bounds come from the layout pass, so for example l=0 and r=720 give width 720.
		width = r - l;
		height = b - t;
	}

	public abstract void release();

	public abstract Object getEventData();

	/**
	 * Does not create a header bar; it finds the existing one in rootView and fills in the icon
	 * and title, throwing RuntimeException if the id is missing.
	 */
	public final HeaderBar createHeaderBar(AnswerGroup group) {
		final HeaderBar lHeaderBar = findView(R.id.MoveletScreenHeaderBar, HeaderBar.class);
		// The icon object is cast directly to Bitmap, so any other type fails here with
		// ClassCastException.
		lHeaderBar.setScreenTypeIconBitmap((Bitmap) group.getScreenTypeIcon());
		lHeaderBar.setScreenTitle(group.getScreenTitle());
		return lHeaderBar;
	}

	/**
	 * Searches rootView, not this view, so the id must exist in the shared screen layout; a
	 * subclass of type passes the isAssignableFrom check.
	 */
	private <T extends View> T findView(int viewId, Class<T> type) {
		final View lView = rootView.findViewById(viewId);
		if (lView == null) {
			throw new RuntimeException(
					"Can't find View with ID " + viewId
			);
		}
		if (!type.isAssignableFrom(lView.getClass())) {
			throw new RuntimeException(
					"The Type of the given Id isn't a " + type.getName()
			);
		}
		return (T) lView;
	}

	/**
	 * Throws RuntimeException rather than returning null when rootView has no footer bar.
	 */
	public final FooterBar getFooterBar() {
		return findView(R.id.MoveletScreenFooterBar, FooterBar.class);
	}

	/**
	 * The bar is built from screenModel, but whether it is shown depends on the title of the
	 * passed group: a blank title makes it GONE.
	 */
	public final void addTitleBar(AnswerGroup group, ViewGroup rootLayout) {
		actionBar = new ComplexTitleBar(getContext(), screenModel);
		rootLayout.addView(actionBar);
		if (StringUtils2.isBlank(group.getScreenTitle())) {
			actionBar.setVisibility(GONE);
		}
	}

	/**
	 * The returned search bar is not attached to any parent; the caller must add it.
	 */
	public final SearchBarView createSearchBar(Context context,
			SearchBarListener searchBarListener,
			boolean isEnabled) {
		return new SearchBarView(
				context, isEnabled, screenModel.getMaxSize(),
				this.screenLayout, this.screenParams,
				searchBarListener, this.screenState
		);
	}

	public abstract void onDestroy2();

	/**
	 * This bar has no action icons, because the last two arguments are null, and it is added to
	 * appendTo before it is returned.
	 */
	public final ComplexTitleBar createTitleBar(ViewGroup appendTo, Bitmap photoIcon, Bitmap photoIconActive,
			SwitchViewListener listener) {
		final ComplexTitleBar lTitleBar = new ComplexTitleBar(getContext(), screenModel, photoIcon, photoIconActive,
				null, null);
		lTitleBar.setSwitchViewButtonListener(listener);
		appendTo.addView(lTitleBar);
		return lTitleBar;
	}

	/**
	 * Unlike createTitleBar, this bar is neither added to a parent nor stored in actionBar, so
	 * reset does not rebind it.
	 */
	public final ComplexTitleBar createTitleBarWithActions(Bitmap photoIcon, Bitmap photoIconActive,
			Bitmap actionIcon, Bitmap actionIconActive,
			SwitchViewListener listener, ActionButtonListener actionButtonListener) {
		final ComplexTitleBar lTitleBar = new ComplexTitleBar(getContext(), screenModel, photoIcon, photoIconActive,
				actionIcon, actionIconActive);
		lTitleBar.setSwitchViewButtonListener(listener);
		lTitleBar.setActionButtonListener(actionButtonListener);
		return lTitleBar;
	}

	public final ComplexToolbar createToolbar(Bitmap actionIcon, Bitmap actionIconActive,
			ActionButtonListener actionButtonListener) {
		final ComplexToolbar lToolbar = new ComplexToolbar(getContext(), actionIcon, actionIconActive);
		lToolbar.setActionButtonListener(actionButtonListener);
		return lToolbar;
	}


	/**
	 * Each call inflates a new text view, so calling it twice adds a second view and leaves the
	 * field pointing at the newer one.
	 */
	public final void addQuestionText(ViewGroup container) {
		questionTextView = getQuestionTextView();
		container.addView(questionTextView);
	}

	/**
	 * The field is assigned before onRefresh because onRefresh only sets text and style when
	 * questionTextView is non-null.
	 */
	public final TextView getQuestionTextView() {
		TextView textView = (TextView)
				LayoutInflater.from(ClientProxy.getInstance().host)
						.inflate(R.layout.movelet_screens_questiontext, null);
		textView.setPadding(TextMetrics.iconSpacing, TextMetrics.iconSpacing, TextMetrics.iconSpacing, TextMetrics.iconSpacing);
		this.questionTextView = textView;
		onRefresh();
		return this.questionTextView;
	}

	/**
	 * Hook for subclasses; does nothing by default.
	 */
	public void onHeightChanged() {
	}

	/**
	 * The model's getPadding() value is passed as the first argument, with b and answerResult
	 * passed unchanged.
	 */
	public final ScreenValueChangeData createValueChangeData(byte b, AnswerResult answerResult) {
		return new ScreenValueChangeData(screenModel.getPadding(), b, answerResult);
	}

	public final void notifyListener() {
		// Both the constructor and subclasses may leave listener null, so a null listener is
		// skipped rather than called.
		if (listener != null) {
			this.listener.execute();
		}
	}

	public abstract void onActionButtonClick();

	public abstract boolean isValid();

	/**
	 * Before addTitleBar has run this does nothing.
	 */
	public final void reset() {
		if (this.actionBar != null) {
			this.actionBar.bind(screenModel);
		}
	}

	public abstract void onSizeChanged(IntPair indices);

	public final void onRefresh() {
		String question = screenModel.getTitle();
		if (questionTextView != null) {
			questionTextView.setText(question);
			ViewStyler.applyTextStyleWithColor(questionTextView,
					screenModel.getDefaultSize(), screenModel.getDirection());
			// The background is changed only for focusable models; otherwise the previous
			// background stays, including one set by an earlier refresh.
			if (screenModel.isFocusable()) {
				questionTextView.setBackgroundColor(screenModel.getSpacing());
			}
			// A blank title hides the view entirely, so it takes no space, and a later non-blank
			// title shows it again.
			if (StringUtils2.isBlank(question)) {
				questionTextView.setVisibility(GONE);
			} else {
				questionTextView.setVisibility(VISIBLE);
			}
		}
	}

	/**
	 * Applies a border to this whole screen from the model's orientation flag and column and row
	 * counts, with the large shadow radius.
	 */
	public final void onComplete() {
		ViewStyler.setBorder(this, screenModel.isHorizontal(),
				screenModel.getColumnCount(), screenModel.getRowCount(),
				Dimens.shadowRadiusLarge);
	}

}
