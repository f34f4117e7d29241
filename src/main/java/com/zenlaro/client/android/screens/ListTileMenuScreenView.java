/*
 * Shows a list question's items as tappable tiles, or as spacers for item kind 9, in a vertical
 * container inside this view or a scroll view. The constructor builds every item through
 * onSelectionChanged, which calls createItemView and inserts the view into both the inherited
 * itemViews list and the container at the same index. A tap or an onAction call turns the item
 * index into an AnswerResult and passes it with the screen id to the screen callbacks. Query
 * changes are forwarded as StringChoices, and onDataIndices limits the visible views to the given
 * indices.
 */
package com.zenlaro.client.android.screens;

import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.ListData;
import com.bridelin.zenlaro.client.data.binding.PageWriter;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.binder.KeyboardFocusListener;
import com.zenlaro.client.android.ui.binder.ViewKeyListener;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.commons.listtile.ListTileView;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

public class ListTileMenuScreenView extends BaseGroupedMenu implements View.OnClickListener, PageWriter, DataListener, TextScorer, ListItemListener, SearchBarListener {

	private static final String TAG = ListTileMenuScreenView.class.getSimpleName();

	private final ListData menuData;
	private final ViewGroup itemContainer;

	public ListTileMenuScreenView(View header, ExtendedAnswerGroup data, boolean displayShortcuts, ScreenCallbacks screenContext, ControlCallback callback, ErrorHandler screenInfo, boolean isActuallyVisible, IntPair dataProvider) {
		super(header, data, displayShortcuts, screenContext, callback, screenInfo, isActuallyVisible, dataProvider);
		menuData = (ListData) data;

		// Created first because onSelectionChanged inserts into it; it joins dataContainer only
		// after the question text.
		itemContainer = ViewStyleFactory.createVerticalLayout(getContext());
		ViewGroup dataContainer = null;

		// On the last screen content goes directly into this view after a title bar; otherwise it
		// goes into the scroll view's content group. Both paths add the answer view before the
		// items.
		if (isLastScreen) {
			addTitleBar(menuData, this);
			addAnswerView(this, this, menuData.isExpanded(), menuData);
			dataContainer = this;
		} else {
			createHeaderBar(menuData);
			addAnswerView(this, this, menuData.isExpanded(), menuData);
			View scrollView = ViewStyleFactory.createSimpleScrollView();
			addView(scrollView);
			dataContainer = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
		}

		// On phones a focus-tracking layout is added ahead of the question text and the items.
		if (!isTablet) {
			dataContainer.addView(ViewStyleFactory.createFocusTrackingLayout());
		}

		menuData.prepare();

		addQuestionText(dataContainer);
		dataContainer.addView(itemContainer);

		final String searchQuery = menuData.getSearchText();
		final boolean showSearchBar = searchQuery == null;

		// Items are added in ascending order so each view's list index and container index equal
		// its item index.
		for (int idx = 0, len = menuData.getCount(); idx < len; idx++) {
			onSelectionChanged(idx, showSearchBar);
		}

		scrollTargetIndex = menuData.getScrollIndex();

		setSearchText(searchQuery);
		setContentDescription("ListTileMenuScreenView");
	}

	@Override
	public Object getEventData() {
		return null;
	}

	@Override
	public final void release() {
		super.release();
	}

	@Override
	public final void onActionButtonClick() {

	}

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public void onClick(View view) {

		// The view id is the item index, set in createItemView and renumbered in
		// onSelectionCleared; it is stored in clickedId before the answer is built from that
		// index.
		clickedId = view.getId();

		final AnswerResult result = new AnswerResult(menuData.getAnswerId(clickedId), menuData.getAnswerKey(clickedId), menuData.getText(clickedId));

		screenContext.notifyResult(result, menuData.getScreenId());
	}

	@Override
	public final void onQueryChanged(String query) {
		final StringChoices stringChoices = new StringChoices(menuData.getScreenId(), query);
		screenContext.showList(stringChoices);
	}

	@Override
	public final void onSizeChanged(IntPair dataProvider) {

	}

	@Override
	public final void onShow() {

	}

	/**
	 * Builds the view for idx and inserts it at idx in both itemViews and the container, keeping
	 * the two in the same order.
	 */
	@Override
	public final void onSelectionChanged(int idx, boolean addToViewContainer) {

		final View view = createItemView(idx);
		itemViews.add(idx, view);
		itemContainer.addView(view, idx);
	}

	/**
	 * Takes the view from the list first, then removes it from the container by reference, so the
	 * container index is not used.
	 */
	@Override
	public final void onSelectionSet(int index, boolean updateVisibility) {
		final View view = itemViews.get(index);
		itemViews.remove(index);
		itemContainer.removeView(view);
	}

	@Override
	public final void onSelectionRemoved(int idx) {
		// Rebinds the existing view at idx: kind 9 rebinds a spacer and every other kind rebinds
		// the tile with the current color scheme, so the stored view type must still match the
		// item kind or the cast fails.
		final int itemKind = menuData.getType(idx);

		switch (itemKind) {
			case 9:
				SpacerView spacerView = (SpacerView) itemViews.get(idx);
				spacerView.bind(menuData, idx);
				break;
			default:
				ListTileView listTileView = (ListTileView) itemViews.get(idx);
				ComponentBinder.bindImageItem(listTileView, menuData, idx, menuData.getColorScheme());
		}
	}

	@Override
	public final void onSelectionCleared() {
		// Renumbers ids to 0..n-1 after removals; id has already been incremented, so id - 1 is
		// the row's own index, and every direct child of a group gets that same index.
		int id = 0;
		for (View view : itemViews) {
			view.setId(id++);

			if (view instanceof ViewGroup) {
				ViewGroup viewGroup = (ViewGroup) view;
				for (int childId = 0; childId < viewGroup.getChildCount(); childId++) {
					viewGroup.getChildAt(childId).setId(id - 1);
				}
			}
		}
	}

	@Override
	public final void onDataIndices(int[] indices) {
		// Shows only the views at the listed indices; itemViews order matches item order, so data
		// indices address views directly.
		showOnlyIndices(itemViews, indices);
	}

	@Override
	public final void onDataString(String searchText) {
		setSearchText(searchText);
	}

	@Override
	public final void onHide() {
		// The container is invalidated before visibility is recomputed from the data.
		itemContainer.invalidate();
		updateVisibility(menuData);
	}

	@Override
	public final void onDestroy2() {
	}

	@Override
	protected final View getAnswerView(int index) {
		return itemViews.get(index);
	}

	@Override
	protected final int measureAnswerOffset(View answerView) throws Exception {
		// The parent is the vertical item container, so its top plus the tile's top gives the
		// tile's offset within the data container.
		final View viewContainer = (View) answerView.getParent();

		return viewContainer.getTop() + answerView.getTop();
	}

	@Override
	public final void onAction(int index, Object args) {
		// Same result path as onClick, with the index supplied by the caller instead of read from
		// a view id.
		clickedId = index;
		final AnswerResult result = new AnswerResult(menuData.getAnswerId(clickedId), menuData.getAnswerKey(clickedId), menuData.getText(clickedId));
		screenContext.notifyResult(result, menuData.getScreenId());
	}


	@Override
	public final int score(String text, Color2 color) {
		// Scores text by its measured width in the given color.
		return TextWidthMeasurer.measureTextWidth(text, color, getContext());
	}

	@Override
	protected final View createItemView(int index) {

		final View contentView;
		final int itemKind = menuData.getType(index);

		// Kind 9 becomes a spacer with no id or click listener set here; every other kind becomes
		// a tile whose id is the item index, read back by onClick.
		switch (itemKind) {
			case 9:
				contentView = ComponentBinder.createImageView(getContext(), menuData, index);
				break;
			default:
				final ColorScheme colorScheme = menuData.getColorScheme();
				ListTileView listTileView = new ListTileView(ClientProxy.getInstance().host);
				contentView = listTileView;

				contentView.setId(index);
				contentView.setOnKeyListener(new ViewKeyListener());
				contentView.setOnFocusChangeListener(new KeyboardFocusListener());

				ComponentBinder.bindImageItem(listTileView, menuData, index, colorScheme);
				contentView.setOnClickListener(this);
				break;
		}
		return contentView;
	}
}
