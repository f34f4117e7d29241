/*
 * Shows a menu question's items as full-width buttons, or as spacers for item kind 9, in a
 * vertical container inside this view or a scroll view, with grouping done by the inherited
 * updateGroups. The constructor adds every item through the inherited addItem, applies the search
 * text, then groups the items; onSizeChanged and onHide group them again. A button tap or an
 * onAction call turns the item index into an AnswerResult sent with the screen id to the screen
 * callbacks. Items are removed with removeItem, rebound by onSelectionRemoved and renumbered by
 * onSelectionCleared so view ids keep matching item indices.
 */
package com.zenlaro.client.android.screens;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.MenuData;
import com.bridelin.zenlaro.client.data.binding.PageWriter;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ButtonFocusListener;
import com.zenlaro.client.android.ui.binder.ButtonKeyListener;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class MenuScreenView2 extends BaseGroupedMenu implements View.OnClickListener, PageWriter, DataListener, ListItemListener, SearchBarListener {

	private static final String TAG = MenuScreenView2.class.getSimpleName();

	private final MenuData menuData;

	private final ViewGroup itemContainer;

	public MenuScreenView2(View header, ExtendedAnswerGroup data, boolean displayShortcuts, ScreenCallbacks screenContext, ControlCallback callback, ErrorHandler screenInfo, boolean isActuallyVisible, IntPair dataProvider) {
		super(header, data, displayShortcuts, screenContext, callback, screenInfo, isActuallyVisible, dataProvider);

		menuData = (MenuData) data;
		// Created before the items because onSelectionChanged passes it to addItem for every item.
		itemContainer = ViewStyleFactory.createVerticalLayout(getContext());

		final ViewGroup dataContainer;

		if (isLastScreen) {
			addTitleBar(menuData, this);
			addAnswerView(this, this, menuData.isExpanded(), menuData);
			dataContainer = this;
		} else {
			createHeaderBar(menuData);
			addAnswerView(this, this, menuData.isExpanded(), menuData);

			final View scrollView = ViewStyleFactory.createSimpleScrollView();
			addView(scrollView);
			dataContainer = (ViewGroup) scrollView.findViewById(R.id.MoveletScreenContent);
		}

		// On phones a focus-tracking layout precedes the question text and the items.
		if (!isTablet) {
			dataContainer.addView(ViewStyleFactory.createFocusTrackingLayout());
		}

		menuData.prepare();

		addQuestionText(dataContainer);
		dataContainer.addView(itemContainer);

		final String searchQuery = menuData.getSearchText();
		final boolean showSearchBar = searchQuery == null;

		for (int idx = 0, len = menuData.getCount(); idx < len; idx++) {
			onSelectionChanged(idx, showSearchBar);
		}

		scrollTargetIndex = menuData.getScrollIndex();

		setSearchText(searchQuery);

		// Grouping runs last, after every item view exists and the search text is set.
		updateGroups(menuData, true);
		setContentDescription("MenuScreenView");
	}

	@Override
	protected final View createItemView(int index) {
		final View contentView;
		// Kind 9 becomes a spacer; every other kind becomes a standard button whose id is the item
		// index, read back by onClick.
		final int itemKind = menuData.getType(index);

		switch (itemKind) {
			case 9:
				contentView = ComponentBinder.createImageView(getContext(), menuData, index);
				break;
			default:
				final Button button = ViewStyleFactory.createStandardButton();
				contentView = button;

				contentView.setId(index);
				// Buttons fill the container width and wrap their height, with margins from
				// ViewStyler.
				final LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				ViewStyler.applyMargins(lp1);
				button.setLayoutParams(lp1);
				button.setOnKeyListener(new ButtonKeyListener());
				button.setOnFocusChangeListener(new ButtonFocusListener());

				ComponentBinder.bindButton(button, menuData, index);
				button.setOnClickListener(this);
				break;
		}
		return contentView;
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

		// The id is the item index, so the answer id, key and text all come from the same position
		// in menuData.
		clickedId = view.getId();

		final AnswerResult result =	new AnswerResult(menuData.getAnswerId(clickedId), menuData.getAnswerKey(clickedId), menuData.getText(clickedId));

		screenContext.notifyResult(result, menuData.getScreenId());
	}

	@Override
	public final void onQueryChanged(String query) {
		final StringChoices stringChoices = new StringChoices(menuData.getScreenId(), query);
		screenContext.showList(stringChoices);
	}

	@Override
	public final void onSizeChanged(IntPair dataProvider) {
		// The new size is stored in the inherited screenInfo2 before updateGroups runs.
		screenInfo2 = dataProvider;
		updateGroups(menuData, true);
	}

	@Override
	public final void onShow() {

	}

	@Override
	public final void onSelectionChanged(int idx, boolean addToViewContainer) {
		// Insertion into the container and itemViews is done by the inherited addItem; menuData
		// fills two of its parameters.
		addItem(itemContainer, menuData, menuData, idx);
	}

	@Override
	public final void onSelectionSet(int index, boolean updateVisibility) {
		removeItem(itemContainer, index);
	}

	@Override
	public final void onSelectionRemoved(int idx) {
		// Flagged items are skipped. A marked item is not rebound; its byte value is queued in
		// pendingGroupIds instead. Any other item rebinds its existing spacer or button, so the
		// stored view type must match the item kind.
		if (!menuData.isFlagged(idx)) {
			if (menuData.isMarked(idx)) {
				pendingGroupIds.add(menuData.getByteAt(idx));
			} else {
				final int itemKind = menuData.getType(idx);

				switch (itemKind) {
					case 9:
						SpacerView spacerView = (SpacerView) itemViews.get(idx);
						spacerView.bind(menuData, idx);
						break;
					default:
						final Button button = (Button) itemViews.get(idx);
						ComponentBinder.bindButton(button, menuData, idx);
				}
			}
		}
	}

	@Override
	public final void onSelectionCleared() {
		// Renumbers ids to 0..n-1; after the increment id - 1 is the current row's index. Children
		// of a group view get that index too, except for flagged items.
		int id = 0;
		for (View view : itemViews) {
			view.setId(id++);

			if (view instanceof ViewGroup && !menuData.isFlagged(id - 1)) {
				final ViewGroup container = (ViewGroup) view;

				for (int idx = 0; idx < container.getChildCount(); idx++) {
					container.getChildAt(idx).setId(id - 1);
				}
			}
		}
	}

	@Override
	public final void onDataIndices(int[] indices) {
		showOnlyIndices(itemViews, indices);
	}

	@Override
	public final void onDataString(String searchText) {
		setSearchText(searchText);
	}

	@Override
	public void onHide() {
		// Groups are updated before visibility is recomputed.
		updateGroups(menuData, false);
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
		// Uses itemContainer directly rather than the view's parent, so the view's top is taken as
		// relative to itemContainer.
		return itemContainer.getTop() + answerView.getTop();
	}

	@Override
	public final void onAction(int index, Object args) {
		// Same result path as onClick, with the index supplied by the caller instead of read from
		// a view id.
		clickedId = index;
		final AnswerResult result = new AnswerResult(menuData.getAnswerId(clickedId), menuData.getAnswerKey(clickedId), menuData.getText(clickedId));
		screenContext.notifyResult(result, menuData.getScreenId());
	}
}
