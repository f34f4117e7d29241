/*
 * Builds and runs a form screen from a Paragraph whose phrases each hold several
 * ExtendedAnswerGroup elements. onBind sets up the header and footer bars, then creates one
 * BaseScreenView per element. The views are either stacked in one scroll view (isOpen) or placed
 * in one weighted layout per group. Each view is stored in elementViews at the slot given by its
 * getPadding value and registered with the two focus helpers in display order. Later lifecycle,
 * key, size and dispatch calls fan out over that array, and getValue gathers every view's event
 * data into one Object array. OK, Enter, the delayed onCancel task and notifyResult all end in
 * sendAction, so onBind must run before most other callbacks.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.Data;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.event2.HotkeyEventData;
import com.bridelin.zenlaro.client.form.events.EventDispatcher;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.callbacks.ActionListener;
import com.bridelin.zenlaro.client.callbacks.BaseListener;
import com.bridelin.zenlaro.client.callbacks.StateListener;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.d.phrase.Paragraph;
import com.bridelin.zenlaro.client.g.d.phrase.Phrase;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.FocusNavigator;
import com.zenlaro.client.android.FocusTracker;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.media.ScreenFactory;
import com.zenlaro.client.android.screens.MultiTextScreenView;
import com.zenlaro.client.android.screens.FullTextScreen;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback2;
import com.zenlaro.client.android.ui.commons.WrappingLayout;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.NavigationListener;
import com.zenlaro.client.android.ui.header.HeaderBar;
import com.zenlaro.client.android.ui.sidebar.SideBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.keycodes.KeyCodeNames;

/**
 * Screen that shows the elements of its groups either in one scrolled list or in separate group layouts.
 */
public class MoveletComplexLinearScreen extends AbstractMoveletScreen implements Data, StateListener, ActionListener, ItemCallback, ValueCallback2, ControlCallback,
		NavigationListener {
	
	/**
	 * Both helpers are built in the constructor around this screen; onBind registers every element
	 * view with them, and accept and onFragmentEvent refresh them later.
	 */
	private FocusNavigator focusHelper;
	private FocusTracker navigationHelper;
	/**
	 * One view per element, indexed by the element's getPadding value rather than by display
	 * order. It is sized from movelet.getSize() in onBind, and onReady, onStop, getValue and
	 * onOkButtonClick dereference every slot, so each index from 0 to getSize()-1 needs a view. A
	 * padding value outside that range throws ArrayIndexOutOfBoundsException while building.
	 */
	private BaseScreenView[] elementViews;
	/**
	 * False while onBind builds views; accept only refreshes focus and styles when it is true.
	 */
	private boolean bound;
	private final Clock navigator;
	private Paragraph movelet;
	/**
	 * Fixed at construction and passed to every created view; onSizeChanged forwards new sizes to
	 * the views without replacing it.
	 */
	private final IntPair viewDimension;
    public static final String TAG = MoveletComplexLinearScreen.class.getSimpleName();
	public MoveletComplexLinearScreen(IntPair viewDimension, Clock navigator, ErrorHandler errorHandler, ScreenFactory viewFactory, SideBarListener sideBarListener) {

		super(navigator, errorHandler, viewFactory, sideBarListener);
		this.navigator = navigator;
		this.viewDimension = viewDimension;
		this.focusHelper = new FocusNavigator(this);
		this.navigationHelper = new FocusTracker(this);
        Log.i("movii", "MoveletComplexLinearScreen");
			}

	@Override
	public final void onBind(Element element) {

		accept(element);
		// Cleared before building so that accept(ExtendedAnswerGroup) skips refreshGroup and
		// applyStyles, which take the whole elementViews array, until the array is complete at the
		// end of this method.
		bound = false;
		movelet = (Paragraph) element;
		backEnabled = movelet.isMultiline();
		element.getColorScheme();
		ValueProvider icons = element.getValueProvider();
		// The header must be found before onConfirm and onCancel3, which set its title and menu.
		header = (HeaderBar) this.rootView.findViewById(R.id.MoveletScreenHeaderBar);
		onConfirm();
		onCancel3();
		// Likewise, the footer is looked up before onPause fills its action menu below.
		footer = findView(R.id.MoveletScreenFooterBar, FooterBar.class);
		footer.setNavigationListener(this);
		ViewStyler.setupFooterBar((FooterBar) footer, movelet);
		// The back button is only added when isMultiline enabled back; the OK button is always
		// set.
		if (backEnabled) {
			footer.setBackButton(movelet.getBackButtonText(), (Bitmap) icons.getBackIcon(false), (Bitmap) icons.getBackIcon(true));
		}
		footer.setOkButton(movelet.getOkButtonText(), (Bitmap) icons.getOkIcon(false), (Bitmap) icons.getOkIcon(true));
		onPause();
		LinearLayout rootView = findView(R.id.MoveletScreen, LinearLayout.class);
		rootView.setTag(R.id.tag_movelet_screen_view, Boolean.TRUE);
		LinearLayout dummyLayout = ViewStyleFactory.createDummyLayout();
		dummyLayout.requestFocus();
		// Indexes 1 and 2 insert the dummy and content layouts after the first existing child of
		// the screen layout, so that layout must already hold at least one child.
		rootView.addView(dummyLayout, 1);
		LinearLayout contentView = new LinearLayout(ClientProxy.getInstance().host.getBaseContext());
		contentView.setContentDescription("ComplexLinearContent");
		contentView.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 lets the content take the vertical space the other children
		// leave over.
		contentView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		rootView.addView(contentView, 2);
		contentView.setContentDescription("ComplexLinearContent");

		Phrase[] groups = movelet.getPhraseList();
		// Sized from getSize, not from the number of elements counted over the groups.
		elementViews = new BaseScreenView[movelet.getSize()];

		// isOpen selects one shared scroll list; otherwise each group gets its own weighted
		// layout.
		if(movelet.isOpen()) {
			populateScrollGroup(contentView, groups, viewDimension);
		} else {
			populateSeparateGroups(contentView, groups, viewDimension);
		}

		// Both are set after the views exist and are re-read later in onFragmentEvent and
		// onResume.
		footer.setOkButtonEnabled(movelet.isExpanded());
		footer.setFooterbarVisible(movelet.isFixedWidth());
		accept(movelet);
		bound = true;
	}

	/**
	 * Stacks every element of every group, in order, in the content layout of one scroll view,
	 * with no per-group container.
	 */
	private void populateScrollGroup(LinearLayout rootLayout, Phrase[] groups, final IntPair viewDimension) {

		ScrollView mainScrollView = ViewStyleFactory.createComplexScrollView();
		mainScrollView.setContentDescription("ComplexLinearMainScrollbarView");
		rootLayout.addView(mainScrollView);
		LinearLayout mainLayout = (LinearLayout) mainScrollView.findViewById(R.id.MoveletScreenContent);
		mainLayout.setContentDescription("ComplexLinearMainContentView");
		// Display position counted across all groups. For example, groups of 2 and 3 elements
		// register positions 0 to 4, independent of the getPadding slot used in elementViews.
		int position = 0;
		

		for (int i = 0, ln = groups.length; i < ln; i++) {
			Phrase group = groups[i];
			ExtendedAnswerGroup[] elements = group.toArray();
			int j = 0;
			int ln2 = elements.length;

			while (j < ln2) {
				ExtendedAnswerGroup element = elements[j];
				BaseScreenView elementView = presenter.createScreen(rootView, element, true, listener, navigator, this, this, viewDimension, this, this);
				elementView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				elementViews[element.getPadding()] = elementView;
				// With a hardware keyboard, onDestroy2 is called on the first element of each
				// group, not only on the first of the screen, because j restarts at 0 for every
				// group.
				if (KeyboardUtils.hasHardwareKeyboard(ClientProxy.getInstance().host.getBaseContext())) {
					if (j == 0) {
						elementView.onDestroy2();
					}
				}
                this.focusHelper.register(position++, element, elementView);
				this.navigationHelper.attachFocusListeners(elementView, element);
				ViewGroup.LayoutParams params = elementView.getLayoutParams();
				byte sortMode = element.getSortMode();
				ClientProxy.getInstance().host.getBaseContext();
				// Gravity comes from the element's sort mode and relies on the
				// LinearLayout.LayoutParams set just above.
				ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);

				// The border depends on the element's horizontal flag and its column and row
				// counts; padding is then derived from the row count alone.
				ViewStyler.setBorder(elementView, element.isHorizontal(), element.getColumnCount(), element.getRowCount(),
						Dimens.shadowRadiusLarge);
				ViewStyler.setUniformPadding(elementView, element.getRowCount());
				warnUnsupportedQuestion(elementView, element);
				mainLayout.addView(elementView);
				j++;
			}

		}
	}

	/**
	 * Adds one WrappingLayout per group, stacked vertically with zero height and the group's width
	 * as layout weight. Groups therefore share the height in proportion to that value; for
	 * example, widths 1 and 3 give a quarter and three quarters.
	 */
	private void populateSeparateGroups(LinearLayout rootLayout, Phrase[] groups, final IntPair viewDimension) {
		int position = 0;
		for (int i = 0, ln = groups.length; i < ln; i++) {
			Phrase group = groups[i];
			WrappingLayout groupLayout = new WrappingLayout(ClientProxy.getInstance().host.getBaseContext());
			groupLayout.setOrientation(LinearLayout.VERTICAL);
			groupLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, group.width));
			groupLayout.setContentDescription("ComplexGroupMainLayout" + i);
			rootLayout.addView(groupLayout);
			groupLayout.setWrapping(group.endsLine);
			boolean standalone = group.isStandalone();
			// Standalone groups hold their elements in a plain cell layout; the others get a
			// scroll view whose scrollbars do not fade.
			View contentScrollView = standalone ? ViewStyleFactory.createUnpaddedCellLayout() : ViewStyleFactory.createComplexScrollView();
			if (standalone) {
				contentScrollView.setContentDescription("ComplexGroupLinearLayout");
			} else {
				contentScrollView.setScrollbarFadingEnabled(false);
				contentScrollView.setContentDescription("ComplexGroupScrollView");
			}
			// Standalone or single-element containers fill the whole group layout.
			if (standalone || group.toArray().length == 1) {
				contentScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
			groupLayout.addView(contentScrollView);
			LinearLayout contentLayout = (LinearLayout) contentScrollView.findViewById(R.id.MoveletScreenContent);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setContentDescription("ComplexGroupContentView");
			ExtendedAnswerGroup[] elements = group.toArray();

			int ln2 = elements.length;

			for (int j = 0; j < ln2; j++) {
				ExtendedAnswerGroup element = elements[j];

				BaseScreenView elementView = presenter.createScreen(rootView, element, true, listener, navigator, this, this, viewDimension, this, this);

				// Only groups with more than one element force wrap-content height. A single
				// element keeps the params createScreen gave it, and the cast to
				// LinearLayout.LayoutParams below needs them to be of that type.
				if (ln2 > 1) {
					elementView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				}

				elementViews[element.getPadding()] = elementView;
				if (KeyboardUtils.hasHardwareKeyboard(ClientProxy.getInstance().host.getBaseContext())) {
					if (j == 0) {
						elementView.onDestroy2();
					}
				}
				// position keeps counting across groups, as in populateScrollGroup.
				this.focusHelper.register(position++, element, elementView);
				this.navigationHelper.attachFocusListeners(elementView, element);
				ViewGroup.LayoutParams params = elementView.getLayoutParams();
				byte sortMode = element.getSortMode();
				ClientProxy.getInstance().host.getBaseContext();
				ViewStyler.setLayoutGravity((LinearLayout.LayoutParams) params, sortMode);
				ViewStyler.setBorder(elementView, element.isHorizontal(), element.getColumnCount(), element.getRowCount(),
						Dimens.shadowRadiusLarge);
				ViewStyler.setUniformPadding(elementView, element.getRowCount());
				warnUnsupportedQuestion(elementView, element);
				contentLayout.addView(elementView);
			}

		}

	}

	/**
	 * Runs after binding and calls onHeightChanged on every slot, so elementViews must be fully
	 * built.
	 */
	@Override
	public final void onReady() {
		for (int i = 0, ln = elementViews.length; i < ln; i++) {
			elementViews[i].onHeightChanged();
		}
	}

	@Override
	protected final Data getOptions() {
		return this;
	}

	/**
	 * Releases every element view after the base stop, then hides the soft keyboard.
	 */
	@Override
	public final void onStop() {
		super.onStop();
		for (int i = 0, ln = elementViews.length; i < ln; i++) {
			elementViews[i].release();
		}
		KeyboardUtils.hideKeyboard();

	}

	/**
	 * Returns one entry per elementViews slot in getPadding order, e.g. three views give [data0,
	 * data1, data2]. The same array is bundled with hotkey events in onKeyDown.
	 */
	@Override
	public final Object getValue() {
		int ln = elementViews.length;
		Object[] eventData = new Object[ln];
		for (int i = 0; i < ln; i++) {
			eventData[i] = elementViews[i].getEventData();
		}
		return eventData;
	}

	@Override
	public final void onActionButtonClick() {
	}

	/**
	 * Back is always consumed, and it calls sendAction with false only when back is enabled. Enter
	 * confirms through onOkButtonClick when isExpanded and is otherwise left unhandled. When
	 * isVertical, any other key is turned into a hotkey name: a blank name leaves the key
	 * unhandled, otherwise a HotkeyEventData with the name and the getValue array is shown.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (backEnabled) {
				super.sendAction(this, false);
			}
			break;
		case KeyEvent.KEYCODE_ENTER:
			if (movelet.isExpanded()) {
				onOkButtonClick();
			} else {
				return false;
			}
			break;
		default:
			if (!movelet.isVertical()) {
				return false;
			}
            String hotKey = KeyCodeNames.keyCodeToString(keyCode, event.getUnicodeChar());
            if (StringUtils2.isBlank(hotKey)) {
                return false;
            }
            showMessage(new HotkeyEventData(hotKey, getValue()));
		}
		return true;
	}


	/**
	 * Called when the size of the activity view changes.
	 * 
	 * @param viewDimension
	 *            The new view dimension.
	 */
	@Override
	public final void onSizeChanged(IntPair viewDimension) {
		Log.i("cmplxScreen", "(MoveletComplexLinearScreen)  |    onViewDimensionChanged");
		// Guards against a size change arriving before onBind has created the array.
		if (elementViews != null) {
			for (int i = 0, ln = elementViews.length; i < ln; i++) {
				elementViews[i].onSizeChanged(viewDimension);
			}
		}
	}

	@Override
	public final void onBackButtonClick() {
		// Sends without checking backEnabled, unlike the Back key.
		super.sendAction(this, false);
	}

	@Override
	public final void onOkButtonClick() {
		// Validates views in slot order and stops at the first invalid one, so nothing is sent
		// unless every view passes.
		int i = 0;
		int ln = elementViews.length;
		while (i < ln) {
			boolean valid = elementViews[i].isValid();
			if (!valid) {
				return;
			}
			i++;
		}
		super.sendAction(this, true);
	}

	@Override
	public final void onCancel() {
		if (movelet.isExpanded()) {
			// Posts a task that calls onOkButtonClick after 200 ms on the calling thread's Looper,
			// so the same validation applies; when not isExpanded, nothing happens.
			new Handler().postDelayed(new MoveletComplexLinearScreenTask(this), 200);
		}
	}

	@Override
	public final void notifyResult(Object value, int index) {
		// Builds the same array as getValue but puts value in slot index, e.g. index 1 of three
		// views gives [data0, value, data2]. An index outside the array leaves every slot filled
		// from the views. The result is sent wrapped in a Value with true.
		int ln = elementViews.length;
		Object[] eventData = new Object[ln];
		for (int i = 0; i < ln; i++) {
			if (i == index) {
				eventData[i] = value;
				continue;
			}
			eventData[i] = elementViews[i].getEventData();
		}
		super.sendAction(new Value(eventData), true);
	}

	@Override
	public final void onFragmentEvent(ScreenProvider eventDispatcher, Completable fragment) {
		// Other providers are ignored, and the fragment is then left uncompleted.
		if (!(eventDispatcher instanceof EventDispatcher)) {
			return;
		}
		int ln = elementViews.length;
		// Every element view is passed as a listener, in slot order.
		BaseListener[] listeners = new BaseListener[ln];
		for (int i = 0; i < ln; i++) {
			listeners[i] = elementViews[i];
		}
		((EventDispatcher) eventDispatcher).dispatch(listeners, this, this);
		// After dispatch, OK enablement is re-read, the fragment is completed, dequeue runs and
		// focus listeners are restored, in that order.
		footer.setOkButtonEnabled(movelet.isExpanded());
		fragment.complete();
		dequeue();
		this.navigationHelper.restoreFocusListeners();
	}

	@Override
	public final void execute() {
		// Clears focus only on full-text and multi-text views; other view types are left as they
		// are.
		int ln = elementViews.length;
		for (int i = 0; i < ln; i++) {
			BaseScreenView view = elementViews[i];
			if (view instanceof FullTextScreen) {
				((FullTextScreen) view).clearFocus();
			} else if (view instanceof MultiTextScreenView) {
				((MultiTextScreenView) view).clearFocus();
			}
		}

	}

	@Override
	public final void onDestroy() {
		// Re-applies footer styling, and the back button only while back is enabled, using the
		// current texts and icons from the paragraph's value provider.
		ViewStyler.setupFooterBar((FooterBar) footer, movelet);
		if (backEnabled) {
			footer.setBackButton(movelet.getBackButtonText(), (Bitmap) movelet.getValueProvider().getBackIcon(false), (Bitmap) movelet.getValueProvider().getBackIcon(true));
		}
		Log.i("seppp", "MoveletComplexLinearScreen   updateBackButton");
	}

	@Override
	public final void onCreate() {
		// Re-applies footer styling and the OK button, then invalidates the footer so it redraws.
		ViewStyler.setupFooterBar((FooterBar) footer, movelet);
		footer.setOkButton(movelet.getOkButtonText(), (Bitmap) movelet.getValueProvider().getOkIcon(false), (Bitmap) movelet.getValueProvider().getOkIcon(true));
		((FooterBar) footer).invalidate();
		Log.i("seppp", "MoveletComplexLinearScreen   updateOkButton");

	
	}

	@Override
	public final void onResume() {

		// Footer visibility follows isFixedWidth, as at the end of onBind.
		footer.setFooterbarVisible(movelet.isFixedWidth());

	}

	/**
	 * Fills the footer action menu from the trailing partition and routes item clicks to this
	 * screen; onBind calls it once the footer is found.
	 */
	@Override
	public final void onPause() {
		((FooterBar) footer).populateActionMenu(movelet.getTrailingPartition(), movelet.getValueProvider(), movelet.getColorScheme());
		((FooterBar) footer).setActionMenuItemListener(this);
	}

	/**
	 * Rebuilds the header bar and its title; onBind calls it after finding the header.
	 */
	@Override
	public final void onConfirm() {
		ViewStyler.setupHeaderBar(rootView, movelet, R.id.MoveletScreenHeaderBar, dialogHost, this);
		header.setScreenTitle(movelet.getScreenTitle());
	}

	/**
	 * Fills the header menu from the leading partition and routes its item clicks here.
	 */
	@Override
	public final void onCancel3() {
		((HeaderBar) header).updateMenu(movelet.getLeadingPartition(), movelet.getValueProvider(), movelet.getColorScheme());
		((HeaderBar) header).setActionMenuItemListener(this);
	}

	/**
	 * After binding only, refreshes the focus group for the element's getPadding slot and
	 * restyles, both over the whole elementViews array.
	 */
	@Override
	public final void accept(ExtendedAnswerGroup screen) {
		if (bound) {
			this.focusHelper.refreshGroup(screen.getPadding(), elementViews);
			this.navigationHelper.applyStyles(screen, elementViews);
		}
	}

	@Override
	public final void onBackEnabledChanged(boolean backEnabled) {
		((HeaderBar) header).setSideBarButtonVisibility(backEnabled);
	}

}
