/*
 * Same role as the complex screen, but for a single ExtendedAnswerGroup. onBind sets up the header
 * and footer and creates one BaseScreenView. That view either becomes the only child of the screen
 * layout or is inserted with gravity, border and padding. Value, validation, lifecycle and
 * dispatch calls go straight to this one view, and the focus helpers get it wrapped in a
 * one-element array. Key handling adds Space and modified-0 shortcuts for the view's action
 * button, except for weights 8, 9 and 16.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.form.events.EventDispatcher;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.ActionListener;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.StateListener;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.FocusNavigator;
import com.zenlaro.client.android.FocusTracker;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.media.ScreenFactory;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.keycodes.KeyCodeNames;

/**
 * Screen that shows a single element.
 */
public final class MoveletSimpleScreen extends AbstractMoveletScreen implements Data, StateListener, ActionListener, ItemCallback, ValueCallback2, ControlCallback,
		NavigationListener {

	private FocusNavigator focusHelper;
	private FocusTracker navigationHelper;

	/**
	 * The single view, created in onBind; most callbacks dereference it, so onBind must have run
	 * first, except onSizeChanged, which checks for null.
	 */
	private BaseScreenView element;
	private boolean bound;
	private final Clock navigator;
	private ExtendedAnswerGroup movelet;
	/**
	 * Read by onBind when creating the view and replaced by onSizeChanged once the view exists.
	 */
	private IntPair viewDimension;

	public MoveletSimpleScreen(IntPair viewDimension, Clock navigator, ErrorHandler errorHandler, ScreenFactory viewFactory, SideBarListener sideBarListener) {
		super(navigator, errorHandler, viewFactory, sideBarListener);
		this.navigator = navigator;
		this.viewDimension = viewDimension;
		this.focusHelper = new FocusNavigator(this);
		this.navigationHelper = new FocusTracker(this);
	}

	@Override
	public final void onBind(Element element) {

		accept(element);
		// Cleared so that accept skips the focus helpers until the view is built and registered.
		bound = false;
		movelet = (ExtendedAnswerGroup) element;
		backEnabled = movelet.isMultiline();
		ValueProvider icons = element.getValueProvider();
		LinearLayout rootView = findView(R.id.MoveletScreen, LinearLayout.class);
		rootView.setTag(R.id.tag_movelet_screen_view, Boolean.TRUE);
		// setupHeaderBar returns the header here, which onCancel3 needs right after.
		header = ViewStyler.setupHeaderBar(this.rootView, element, R.id.MoveletScreenHeaderBar, dialogHost, this);
		onCancel3();
		// The footer must be found before onPause fills its action menu.
		this.footer = findView(R.id.MoveletScreenFooterBar, FooterBar.class);
		ViewStyler.setupFooterBar((FooterBar) footer, this.movelet);
		footer.setNavigationListener(this);

		if (this.backEnabled) {
			this.footer.setBackButton(this.movelet.getBackButtonText(), (Bitmap) icons.getBackIcon(false), (Bitmap) icons.getBackIcon(true));
		}
		this.footer.setOkButton(this.movelet.getOkButtonText(), (Bitmap) icons.getOkIcon(false), (Bitmap) icons.getOkIcon(true));
		onPause();
		// Created with false where the complex screen passes true, and registered at focus
		// position 0 as the only element.
		this.element = presenter.createScreen(this.rootView, movelet, false, this.listener, this.navigator, this, this, this.viewDimension, this, this);
		this.focusHelper.register(0, movelet, this.element);
		this.navigationHelper.attachFocusListeners(this.element, movelet);
		if (KeyboardUtils.hasHardwareKeyboard(ClientProxy.getInstance().host.getBaseContext())) {
			this.element.onDestroy2();
		}
		warnUnsupportedQuestion(this.element, movelet);
		LinearLayout dummyLayout = ViewStyleFactory.createDummyLayout();
		dummyLayout.requestFocus();
		dummyLayout.setFocusable(false);

		// Weight 0x22 drops every existing child of the screen layout and makes the view its only
		// child, with no dummy, gravity, border or padding. Any other weight inserts the dummy and
		// the view at indexes 1 and 2, after the first existing child.
		if (movelet.getWeight() == 0x22) {
			rootView.removeAllViews();
			rootView.addView(this.element);
		} else {
			rootView.addView(dummyLayout, 1);
			rootView.addView(this.element, 2);
			ViewGroup.LayoutParams params = this.element.getLayoutParams();
			byte sortMode = this.movelet.getSortMode();
			ClientProxy.getInstance().host.getBaseContext();
			ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);

			ViewStyler.setBorder(this.element, this.movelet.isHorizontal(), this.movelet.getColumnCount(), this.movelet.getRowCount(),
					Dimens.shadowRadiusLarge);

			ViewStyler.setUniformPadding(this.element, this.movelet.getRowCount());
		}

		this.footer.setOkButtonEnabled(this.movelet.isExpanded());
		this.accept((Element) movelet);
		this.bound = true;
	}

	/**
	 * Back is always consumed. Enter confirms only when isExpanded and otherwise reaches return
	 * false. Space presses the view's action button when the footer shows one and the weight is
	 * not 8, 9 or 16; otherwise it is unhandled and does not reach hotkey handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (backEnabled) {
				super.sendAction(this, false);
			}
			return true;
		case KeyEvent.KEYCODE_ENTER:
			if (movelet.isExpanded()) {
				onOkButtonClick();
				return true;
			}
			break;
		case KeyEvent.KEYCODE_SPACE:
			if (((FooterBar) footer).isActionButtonVisible()) {
				switch (movelet.getWeight()) {
				case 8:
				case 9:
				case 16:
					break;
				default:
					element.onActionButtonClick();
					return true;
				}
			}
			break;
		// 0 with any meta state acts like Space. Otherwise, or for weights 8, 9 and 16, it falls
		// through to hotkey handling.
		case KeyEvent.KEYCODE_0:
			if (event.getMetaState() != 0 && ((FooterBar) footer).isActionButtonVisible()) {
				switch (movelet.getWeight()) {
				case 8:
				case 9:
				case 16:
					break;
				default:
					element.onActionButtonClick();
					return true;
				}
			}
			// falls through to the hotkey handling
		default:
			// As in the complex screen, but the hotkey event carries the single view's event data
			// instead of an array.
			if (!this.movelet.isVertical()) {
				return false;
			}
            String hotKey = KeyCodeNames.keyCodeToString(keyCode, event.getUnicodeChar());
            if (StringUtils2.isBlank(hotKey)) {
                return false;
            }
            showMessage(new HotkeyEventData(hotKey, getValue()));
            return true;
		}
		return false;
	}

	@Override
	public final void onReady() {
		this.element.onHeightChanged();
	}

	@Override
	protected final Data getOptions() {
		return this;
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Releases the view after the base stop, then hides the soft keyboard.
		this.element.release();
		KeyboardUtils.hideKeyboard();
	}

	@Override
	public final Object getValue() {
		// Returns the one view's event data directly, not wrapped in an array.
		return this.element.getEventData();
	}

	@Override
	public final void onActionButtonClick() {
		this.element.onActionButtonClick();
	}

	@Override
	public final void onBackButtonClick() {
		super.sendAction(this, false);
	}

	@Override
	public final void onOkButtonClick() {
		// One validity check decides whether anything is sent.
		if (this.element.isValid()) {
			super.sendAction(this, true);
		}
	}

	/**
	 * Called when the size of the activity view changes.
	 * 
	 * @param viewDimension
	 *            The new view dimension.
	 */
	@Override
	public final void onSizeChanged(IntPair viewDimension) {

		// The stored dimension is only updated once a view exists; a size change before the first
		// onBind is dropped, and onBind then uses the constructor's dimension.
		if (this.element != null) {
			this.viewDimension = viewDimension;
			this.element.onSizeChanged(viewDimension);
		}
	}

	@Override
	public final void onCancel() {
		if (this.movelet.isExpanded()) {
			// Posts a task that calls onOkButtonClick after 200 ms on the calling thread's Looper,
			// so the view must still pass isValid; when not isExpanded, nothing happens.
			new Handler().postDelayed(new MoveletSimpleScreenTask(this), 200);
		}
	}

	@Override
	public final void onFragmentEvent(ScreenProvider eventDispatcher, Completable fragment) {
		// Other providers are ignored, and the fragment is then left uncompleted.
		if (!(eventDispatcher instanceof EventDispatcher)) {
			return;
		}
		((EventDispatcher) eventDispatcher).dispatch(new BaseListener[] { this.element }, this, this);
		// Same order as in the complex screen: OK enablement, complete, dequeue, then restore
		// focus listeners.
		this.footer.setOkButtonEnabled(this.movelet.isExpanded());
		fragment.complete();
		dequeue();
		this.navigationHelper.restoreFocusListeners();
	}

	@Override
	public final void onDestroy() {
		// Re-applies footer styling, and the back button only while back is enabled.
		ViewStyler.setupFooterBar((FooterBar) footer, movelet);
		if (backEnabled) {
			footer.setBackButton(movelet.getBackButtonText(), (Bitmap) movelet.getValueProvider().getBackIcon(false), (Bitmap) movelet.getValueProvider().getBackIcon(true));
		}

	}

	@Override
	public final void onCreate() {
		// Re-applies footer styling and the OK button; unlike the complex screen, it does not
		// invalidate the footer.
		ViewStyler.setupFooterBar((FooterBar) footer, movelet);
		footer.setOkButton(movelet.getOkButtonText(), (Bitmap) movelet.getValueProvider().getOkIcon(false), (Bitmap) movelet.getValueProvider().getOkIcon(true));
	}

	/**
	 * Does nothing; footer visibility is never changed after onBind here.
	 */
	@Override
	public final void onResume() {

	}

	@Override
	public final void onPause() {
		((FooterBar) footer).populateActionMenu(movelet.getTrailingPartition(), movelet.getValueProvider(), movelet.getColorScheme());
		((FooterBar) footer).setActionMenuItemListener(this);
	}

	@Override
	public final void onConfirm() {
		// Rebuilds the header, but the returned header is not stored and no title is set.
		ViewStyler.setupHeaderBar(rootView, movelet, R.id.MoveletScreenHeaderBar, dialogHost, this);
	}

	@Override
	public final void onCancel3() {
		((HeaderBar) header).updateMenu(movelet.getLeadingPartition(), movelet.getValueProvider(), movelet.getColorScheme());
		((HeaderBar) header).setActionMenuItemListener(this);
	}

	@Override
	public final void execute() {
		// Clears focus on the single view whatever its type.
		this.element.clearFocus();
	}

	@Override
	public final void accept(ExtendedAnswerGroup screen) {
		// Logs every call, including those skipped while not bound.
		Log.i("movii", " navigationViewsChanged");
		if (this.bound) {
			// Wraps the single view in a one-element array so the helpers receive the same shape
			// as in the complex screen; the slot passed is the element's getPadding value.
			BaseScreenView[] views = new BaseScreenView[1];
			views[0] = this.element;
			this.focusHelper.refreshGroup(screen.getPadding(), views);
			this.navigationHelper.applyStyles(screen, views);
		}
	}

	@Override
	public final void onBackEnabledChanged(boolean backEnabled) {
		((HeaderBar) header).setSideBarButtonVisibility(backEnabled);
	}
}
