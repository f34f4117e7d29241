/*
 * Shows a multi-choice list where each record becomes a checkbox selection item, or an image view
 * for type 9, held in a CheckBoxContainer. itemViews mirrors the container's children index for
 * index. The selection callbacks insert, remove, rebind or renumber entries in both, and
 * getAnswerView reads from the list. A tick change is not stored here but sent to the screen
 * context as an AnswerResult. Query text goes out through onQueryChanged, and onDataIndices
 * filters the items.
 */
package com.zenlaro.client.android.screens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model.form.data.SelectionModel;
import com.bridelin.zenlaro.client.data.binding.PageCache;
import com.bridelin.zenlaro.client.data.view.RecordView;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.binder.ComponentBinder;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.listener.CheckBoxContainer;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.listener.SelectionListener;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectScreenView extends ScrollingScreenView implements PageCache, SelectionListener, SearchBarListener {
    private final String tag = MultiSelectScreenView.class.getSimpleName();
    private final SelectionModel screenModel4;
	private CheckBoxContainer selectionList;
	/**
	 * Kept in step with selectionList's children, so scrolling and filtering can look views up by
	 * record index.
	 */
	private List<View> itemViews = new ArrayList<>();

    public MultiSelectScreenView(View view, ExtendedAnswerGroup info, boolean isLastScreen, ScreenCallbacks callbacks, ControlCallback action, ErrorHandler errorHandler, boolean searchEnabled) {
		super(view, info, isLastScreen, callbacks, action, errorHandler, searchEnabled);
        screenModel4 = (SelectionModel)info;
		isSearchEnabled();
		this.setContentDescription("MultiSelectScreenView");
	}

	/**
	 * Builds the whole layout once from the constructor, after screenModel4 is set. Both branches
	 * add the answer view before the content group, but only the non-last case wraps the content
	 * in a scroll view.
	 */
	private void isSearchEnabled() {
		ViewGroup scrollLayout;
		if (this.isLastScreen) {
			addTitleBar(screenModel4, this);
			addAnswerView(this,this, screenModel4.isMultiSelect(), screenModel4);
			scrollLayout = this;
		} else {
			createHeaderBar((AnswerGroup) screenModel4);
			addAnswerView(this, this, screenModel4.isMultiSelect(), screenModel4);
			ScrollView simpleScrollView = ViewStyleFactory.createSimpleScrollView();
			addView(simpleScrollView);
			scrollLayout = (ViewGroup) simpleScrollView.findViewById(R.id.MoveletScreenContent);
		}

		// Only non-tablet layouts get a focus tracking layout ahead of the question text.
		if (!this.isTablet) {
			scrollLayout.addView(ViewStyleFactory.createFocusTrackingLayout());
		}

		screenModel4.prepare();
		addQuestionText(scrollLayout);
			
		selectionList = new CheckBoxContainer(getContext());

		// Lets the container take focus before any of its items.
		selectionList.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		scrollLayout.addView(selectionList);

		// The search text is read before the items are built and applied only after every item
		// view exists.
		String query = screenModel4.getSearchText();
	
		// Building in ascending order into empty containers puts record i at position i in both
		// itemViews and selectionList.
		int recordCount = screenModel4.getCount();
		for (int i = 0; i < recordCount; ++i) {
			onSelectionChanged(i, true);
		}
		
		scrollTargetIndex = screenModel4.getScrollIndex();
		setSearchText(query);
	}

    @Override
    protected final View getAnswerView(int index) {
        return itemViews.get(index);
    }

    /**
     * The parent's top plus the view's top within it, e.g. 30 + 200 = 230 pixels from the
     * grandparent's top.
     */
    @Override
    protected final int measureAnswerOffset(View answerView) throws Exception {
        View parent = (View)answerView.getParent();
        return parent.getTop() + answerView.getTop();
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
    public final void onActionButtonClick()  {
    }

    @Override
    public final boolean isValid()  {
        return true;
    }

    @Override
    public final void onSizeChanged(IntPair size)  {
    }

    @Override
    public final void onShow()  {
    }

    @Override
    public final void onDestroy2()  {
    }

    /**
     * Inserts the new view at index in both itemViews and selectionList, so the two must hold the
     * same number of views before the call.
     */
    @Override
    public final void onSelectionChanged(int index, boolean fromList) {

        final Context context = this.getContext();

        LinearLayout view;
        switch (screenModel4.getType(index)) {
            case 9:
                view = ComponentBinder.createImageView(context, screenModel4, index);
                break;
            default:
                {
                    final RecordView p = screenModel4;
                    ValueProvider provider = screenModel4.getProvider();
                    ColorScheme colorScheme = screenModel4.getColorScheme();
                    // The checkbox drawable depends on the record's enabled flag, and the same
                    // flag is passed to the item.
                    StateListDrawable drawable = ViewStyleFactory.createCheckboxStateDrawableFromSource(false, provider, colorScheme, p.isEnabled(index));
                    SelectionItem selectionItem = new SelectionItem(context, SelectionType.MULTI, index, p.getRecordText(index), p.isFlagSet(index), (Bitmap) p.getObject(index),
                            drawable, colorScheme.getHighlightColor(), p.isEnabled(index), this, screenState);
                    view = selectionItem;
                    // The id starts as the record index, and onSelectionCleared renumbers it when
                    // positions shift.
                    selectionItem.setId(index);
                    selectionItem.addLabel(p.getString(index), p.getStringByte(index), p.getStringColor(index));
                    ViewStyler.applyMarginsAsPadding(view);
                    ViewStyler.applyTextViewStyle(selectionItem.getSelectionItemTextView(), p.getRecordColor(index), p.getNamedByte(index));
                    ViewStyler.setBackgroundOrClear(view, p.isNumberSet(index), p.getNumber(index));
                    break;
                }
        }

        this.itemViews.add(index, view);
        this.selectionList.addView(view, index);
    }

    /**
     * Removes the view at index from the container and the list. The list lookup throws
     * IndexOutOfBoundsException for an index out of range.
     */
    @Override
    public final void onSelectionSet(int index, boolean fromList) {
        final View view = this.itemViews.get(index);
        this.selectionList.removeView(view);
        this.itemViews.remove(index);
    }

    /**
     * Refreshes the existing item in place by reapplying drawable, flag, enabled state, image,
     * colours, text, label and background. The cast needs the child's kind to still match
     * getType(index).
     */
    @Override
    public final void onSelectionRemoved(int index) {
        final View child = this.selectionList.getChildAt(index);

        switch (screenModel4.getType(index)) {
            case 9:
                SpacerView spacerView = (SpacerView) child;
                spacerView.bind(screenModel4, index);
                break;
            default:
                SelectionItem selectionItem = (SelectionItem) child;
                final RecordView p = screenModel4;
                StateListDrawable drawable = ViewStyleFactory.createCheckboxStateDrawableFromSource(false, screenModel4.getProvider(), screenModel4.getColorScheme(), p.isEnabled(index));

                ViewUtils.setBackground(selectionItem.button, drawable);
                selectionItem.bind(p.isFlagSet(index), p.isEnabled(index), (Bitmap) p.getObject(index), p.getRecordColor(index), p.getNamedByte(index));
                selectionItem.getSelectionItemTextView().setText(p.getRecordText(index));
                selectionItem.updateLabel(p.getString(index), p.getStringByte(index), p.getStringColor(index));
                ViewStyler.setBackgroundOrClear(selectionItem, p.isNumberSet(index), p.getNumber(index));
                break;
        }
    }

    /**
     * A selected item sends the record's text and a cleared one sends an empty string. For
     * example, unticking item 3 sends record 3's answer id and code with "", passed through
     * createValueChangeData to showDialog.
     */
    @Override
    public final void onSelectionChanged(View view, int index, boolean isSelected) {
        final String value = isSelected ? (screenModel4.getText(index)) : "";

        final AnswerResult result = new AnswerResult(screenModel4.getAnswerId(index), screenModel4.getAnswerCode(index), value);
        this.screenContext.showDialog(this.createValueChangeData(screenModel4.getOption(index), result));
    }

    /**
     * After removing item 1 of three, the former item 2 gets id 1 here.
     */
    @Override
    public final void onSelectionCleared()  {
        final int count = itemViews.size();
        for (int i = 0; i < count; ++i) {
            final View view = itemViews.get(i);
            // renumber view ids to match the current item positions
            view.setId(i);
        }
    }

    /**
     * The model must also implement StatusInfo for this cast to succeed.
     */
    @Override
    public void onHide() {
        final ExtendedAnswerGroup g = this.screenModel4;
        final StatusInfo info = (StatusInfo)g;
        this.updateVisibility(info);
    }

    @Override
    public final void onDataIndices(int[] indices) {
		showOnlyIndices(itemViews, indices);
	}

    /**
     * Each query change is sent to the screen context as StringChoices keyed by this screen.
     */
    @Override
    public final void onQueryChanged(String query) {
		StringChoices stringChoices = new StringChoices(screenModel4.getScreenKey(), query);
        screenContext.showList(stringChoices);
    }

    @Override
    public final void onDataString(String query) {
        this.setSearchText(query);
	}
}
