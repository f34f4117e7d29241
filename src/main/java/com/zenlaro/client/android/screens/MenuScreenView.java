/*
 * Menu screen that builds one view per model entry into a flow layout and places it either
 * straight on the screen or inside a scroll view. Model callbacks drive the list:
 * onSelectionChanged inserts an item, onSelectionSet removes one, onSelectionRemoved rebinds one,
 * and onSelectionCleared renumbers view ids after positions shift. A tap on an icon button, or a
 * bound value, sends an AnswerResult for that index to the screen callbacks, and a query change
 * asks them to show a choice list. Partial group rebuilds wait until onHide, while construction
 * and size changes rebuild every group.
 */
package com.zenlaro.client.android.screens;

import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.callbacks.DataListener;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.MenuModel;
import com.bridelin.zenlaro.client.data.binding.PageWriter;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.FlowLayout;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.util.IntPair;

public class MenuScreenView extends BaseGroupedMenu implements View.OnClickListener, PageWriter, DataListener, ValueCallback3, SearchBarListener {

	@SuppressWarnings("unused")
	private static final String TAG = MenuScreenView.class.getSimpleName();

	// ======================= Public Methods =======================

	public MenuScreenView(View content, ExtendedAnswerGroup model, boolean isLastScreen,
						  ScreenCallbacks screenContext, ControlCallback callback,
						  ErrorHandler errorHandler, boolean isTablet, IntPair screenInfo) {
		super(content, model, isLastScreen, screenContext, callback, errorHandler, isTablet, screenInfo);

		ViewGroup targetView;
		// The cast requires the model passed in to be a MenuModel.
		menuModel = (MenuModel) model;
		iconButton = new FlowLayout(getContext());

		// On the last screen the title bar and content go directly on this view; otherwise a
		// header bar is added and items go into the content container of a new scroll view.
		if (isLastScreen) {
			targetView = this;
			addTitleBar((AnswerGroup) menuModel, this);
			addAnswerView(this, this, menuModel.isExpanded(), menuModel);
		} else {
			createHeaderBar((AnswerGroup) menuModel);
			addAnswerView(this, this, menuModel.isExpanded(), menuModel);

			View scrollView = ViewStyleFactory.createSimpleScrollView();
			addView(scrollView);

			targetView = scrollView.findViewById(R.id.MoveletScreenContent);
		}

		// The focus-tracking layout is added only when not on a tablet.
		if (!isTablet) {
			targetView.addView(ViewStyleFactory.createFocusTrackingLayout());
		}

		// prepare runs before the question text and item count are read from the model.
		menuModel.prepare();
		addQuestionText(targetView);

		targetView.addView(iconButton);

		final String DEFAULT_SEARCH_QUERY = menuModel.getSearchText();
		// Only a null query counts as empty, not an empty string; onSelectionChanged ignores the
		// flag it is passed.
		final boolean searchQueryIsEmpty = DEFAULT_SEARCH_QUERY == null;

		final int itemCount = menuModel.getCount();
		// Adding indices in order 0..n-1 leaves itemViews and the flow layout children aligned.
		for (int i = 0; i < itemCount; i++) {
			onSelectionChanged(i, searchQueryIsEmpty);
		}
		scrollTargetIndex = menuModel.getScrollIndex();

		setSearchText(DEFAULT_SEARCH_QUERY);
		// Runs once every item exists, so each group can be built from its full member list.
		updateGroups(menuModel, true);

		setContentDescription("MenuScreenView");
	}

	@Override
	protected final View createItemView(int pos) {
		View object;

		// Type 9 becomes a spacer view; every other type becomes an icon button.
		int itemType = menuModel.getType(pos);
		switch (itemType) {
			case 9:
				SpacerView spacerView = ComponentBinder.createImageView(getContext(), menuModel, pos);
				object = spacerView;
				break;

			default:
				// Marked entries, which are group members, get their icon button with feedback
				// switched off.
				boolean enableFeedback = !menuModel.isMarked(pos);

				IconButtonItem iconButtonItem = ComponentBinder.createIconButton(getContext(), menuModel, enableFeedback, pos, this, menuModel.getValueProvider());
				object = iconButtonItem;
				// The view id is the model index that onClick and onValueBound read back;
				// onSelectionCleared resets it when positions shift.
				iconButtonItem.setId(pos);
				break;
		}
		return object;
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
	public void onClick(View sender) {
		// The tapped view's id serves as the model index for the answer id, key and text.
		clickedId = sender.getId();
		AnswerResult result = new AnswerResult(
				menuModel.getAnswerId(clickedId),
				menuModel.getAnswerKey(clickedId),
				menuModel.getText(clickedId));
		screenContext.notifyResult(result, menuModel.getScreenId());
	}

    @Override
    public final void onActionButtonClick() {
    }

	@Override
	public final boolean isValid() {
		return true;
	}

	@Override
	public final void onQueryChanged(String newText) {
		StringChoices stringChoices = new StringChoices(menuModel.getScreenId(), newText);
		screenContext.showList(stringChoices);
	}

	@Override
	public final void onSizeChanged(IntPair padding) {
		// Storing the new size changes the width returned by getAvailableHorizontalGroupWidth
		// before every group is rebuilt.
		screenInfo2 = padding;
		this.updateGroups(menuModel, true);
	}

	@Override
	public final void onShow() {
	}

	@Override
	public final void onSelectionChanged(int id, boolean byUser) {
		// menuModel serves as both the value accessor and the group layout.
		addItem(iconButton, menuModel, menuModel, id);
	}

	@Override
	public final void onSelectionSet(int id, boolean byUser) {
		removeItem(iconButton, id);
	}

	@Override
	public final void onSelectionRemoved(int id) {

		// A marked entry that is not a container is a group member, so its group is queued for a
		// rebuild.
		if (!menuModel.isFlagged(id) && menuModel.isMarked(id)) {
			byte i = menuModel.getByteAt(id);
            pendingGroupIds.add(i);
		}

		int type = menuModel.getType(id);

		// Type 33 is left as it is; the casts require the view at the index to match the type that
		// created it.
		switch (type) {
			case 9:
				SpacerView valueView = (SpacerView) itemViews.get(id);
				valueView.bind(menuModel, id);
				break;

			case 33:
				break;

			default:
				IconButtonItem iconButtonItem = (IconButtonItem) itemViews.get(id);
				ComponentBinder.bindIconButton(iconButtonItem, menuModel, id);
				break;
		}
	}

	@Override
	public final void onSelectionCleared() {
		// i follows the position in itemViews, so each view's id becomes its current index.
		int i = 0;
		for (View object : itemViews) {
			object.setId(i);
			// Containers are skipped, because their children are members that get their own ids
			// when they are reached in itemViews.
			if (object instanceof ViewGroup && !menuModel.isFlagged(i)) {
				ViewGroup parent = (ViewGroup) object;
				for (int j = 0; j < parent.getChildCount(); j++) {
					parent.getChildAt(j).setId(i);
				}
			}
			i++;
		}
	}

	@Override
	public final void onDataIndices(int[] indices) {
		showOnlyIndices(itemViews, indices);
	}

	@Override
	public final void onDataString(String filterMatch) {
		setSearchText(filterMatch);
	}

	@Override
	public void onHide() {
		// Queued group rebuilds are applied when the screen is hidden, and visibility is updated
		// after them.
		this.updateGroups(menuModel, false);
		this.updateVisibility(menuModel);
	}

	@Override
	public final void onDestroy2() {
	}

	@Override
	protected final View getAnswerView(int pos) {
		return itemViews.get(pos);
	}

	@Override
	protected final int measureAnswerOffset(View answerView) throws Exception {
		// The offset is the flow layout's top plus the answer view's top inside it.
		return iconButton.getTop() + answerView.getTop();
	}

	@Override
	public final void onValueBound(View sender, Object value) {
		// Works like onClick, using the sender's id as the index; the bound value is not used.
		clickedId = sender.getId();
		AnswerResult result = new AnswerResult(
				menuModel.getAnswerId(clickedId),
				menuModel.getAnswerKey(clickedId),
				menuModel.getText(clickedId));
		screenContext.notifyResult(result, menuModel.getScreenId());
	}

	// ======================= Private Fields =======================

	private final MenuModel menuModel;
	private final FlowLayout iconButton;
}
