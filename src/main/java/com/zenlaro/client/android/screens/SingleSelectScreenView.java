/*
 * Shows the model's entries as single-choice rows in a RadioButtonContainer and keeps a parallel
 * itemViews list in step with the container's children, both indexed by position. The constructor
 * creates each row by calling onSelectionChanged for every position. Later model callbacks insert,
 * remove, rebind or renumber rows at a position, and filtering goes through showOnlyIndices and
 * the search text. Image entries become SpacerView rows and all others SelectionItem rows.
 * Choosing a row opens a value-change dialog, and a query change sends a StringChoices event to
 * the screen context.
 */
package com.zenlaro.client.android.screens;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.ScrollingScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import com.zenlaro.client.android.ui.commons.listener.RadioButtonContainer;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.spacer.SpacerView;
import com.zenlaro.client.android.ui.search.SearchBarListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.bridelin.zenlaro.client.common.types.ValueTypes;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.g.form.AnswerGroup;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.movelet.screen.model.SingleSelectModel;
import com.bridelin.zenlaro.client.data.view.StatusInfo;
import com.bridelin.zenlaro.client.data.binding.PageCache;

import java.util.ArrayList;
import java.util.List;

public class SingleSelectScreenView extends ScrollingScreenView implements PageCache, ValueCallback3, SearchBarListener {
    private final String tag = SingleSelectScreenView.class.getSimpleName();
    private final SingleSelectModel model;
    private RadioButtonContainer itemContainer;
    private List<View> itemViews;
    /**
     * Position of the last non-image entry the model marks as selected during row creation;
     * defaults to 0. onDestroy2 uses it to restore focus on tablets.
     */
    private int selectedIndex = 0;

    public SingleSelectScreenView(View progress, ExtendedAnswerGroup model, boolean lastScreen, ScreenCallbacks callbacks, ControlCallback control, ErrorHandler eh, boolean toolbar) {
        super(progress, model, lastScreen, callbacks, control, eh, toolbar);
        this.model = (SingleSelectModel)model;
        ViewGroup content;
        this.itemViews = new ArrayList();
        int n;
        // On the last screen the title bar, answer view and rows go straight into this view;
        // otherwise a header bar and answer view come first and the rows go into a scroll view's
        // content container.
        if (this.isLastScreen) {
            this.addTitleBar((AnswerGroup)model, this);
            this.addAnswerView(this, this, this.model.isExpanded(), this.model);
            content = this;
        } else {
            this.createHeaderBar((AnswerGroup)model);
            this.addAnswerView(this, this, this.model.isExpanded(), this.model);
            View scroll = ViewStyleFactory.createSimpleScrollView();
            this.addView(scroll);
            content = (ViewGroup)scroll.findViewById(R.id.MoveletScreenContent);
        }

        // Phones get a focus-tracking layout ahead of the rows; tablets do not.
        if (!this.isTablet) {
            View focusLayout = ViewStyleFactory.createFocusTrackingLayout();
            content.addView(focusLayout);
        }

        // The model is prepared before the question text and rows read from it.
        this.model.prepare();
        this.addQuestionText(content);
        this.itemContainer = new RadioButtonContainer(this.getContext(), this);
        // FOCUS_AFTER_DESCENDANTS
        this.itemContainer.setDescendantFocusability(131072);
        content.addView(this.itemContainer);
        String searchText = this.model.getSearchText();
        n = this.model.getCount();
        // Builds the rows in order 0 to n-1, so each insert at position i lands at the end of both
        // the list and the container.
        if (n > 0) {
            for(int i = 0; i < n; ++i) {
                this.onSelectionChanged(i, true);
            }
        }

        if (this.itemContainer != null) {
            // Called only after all rows exist.
            this.itemContainer.updateFirstSelection();
        }

        // The scroll index and search text are applied last, after every row has been created.
        this.scrollTargetIndex = this.model.getScrollIndex();
        this.setSearchText(searchText);
        this.setContentDescription("SingleSelectScreenView");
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
    public final void onQueryChanged(String query) {
        // Each query change is sent at once with the screen id.
        StringChoices event = new StringChoices(this.model.getScreenId(), query);
        this.screenContext.showList(event);
    }

    @Override
    public final void onSizeChanged(IntPair theme) {
    }

    @Override
    public final void onValueBound(View view, Object item) {
        // The view's id is used as the model position; onSelectionCleared renumbers ids to list
        // order to keep that lookup matching.
        if (view instanceof SelectionItem) {
            SelectionItem selectionItem = (SelectionItem)view;
            int id = selectionItem.getId();
            AnswerResult answer = new AnswerResult(this.model.getAnswerId(id), this.model.getAnswerKey(id), this.model.getText(id));
            this.screenContext.showDialog(this.createValueChangeData(this.model.getAnswerAction(id), answer));
        }

    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onSelectionChanged(int position, boolean isChecked) {
        // Creates the row for one position and inserts it at that position; the isChecked flag is
        // not read here.
        byte type = this.model.getType(position);
        String label = this.model.getString(position);
        byte style = this.model.getStringByte(position);
        Color2 color = this.model.getStringColor(position);
        LinearLayout item;
        // Image entries get a SpacerView built from the model's image data and do not take part in
        // selectedIndex tracking.
        if (ValueTypes.isImageType(type)) {
            item = new SpacerView(this.getContext(), this.model.getByteValue(position), this.model.getText(position), (Bitmap)this.model.getObject(position), this.model.getRecordColor(position), this.model.getNamedByte(position), this.model.readByteAt(position), this.model.readIntAt(position));
        } else {
            Context context = this.getContext();
            ValueProvider params = this.screenParams;
            StateListDrawable drawable = new StateListDrawable();
            Resources resources = context.getResources();
            Bitmap normal = (Bitmap)params.getItemBackground(false);
            Bitmap pressed = (Bitmap)params.getItemBackground(true);
            Bitmap selected = (Bitmap)params.getSelectedItemBackground();
            BitmapDrawable normalDrawable = new BitmapDrawable(resources, normal);
            BitmapDrawable pressedDrawable = new BitmapDrawable(resources, pressed);
            BitmapDrawable selectedDrawable = new BitmapDrawable(resources, selected);
            // A StateListDrawable uses the first state set that matches, so pressed and selected
            // come first and the empty set, which matches anything, must be last.
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);
            drawable.addState(new int[0], normalDrawable);
            item = new SelectionItem(this.getContext(), SelectionType.SINGLE, position, this.model.getText(position), this.model.isAnswerSelected(position), (Bitmap)this.model.getObject(position), drawable, 0, true, null, this.screenState);
            ((SelectionItem)item).addLabel(label, style, color);
            ((SelectionItem)item).setFocusable(true);
            ViewStyler.applyMarginsAsPadding(item);
            ViewStyler.applyTextViewStyle(((SelectionItem)item).getSelectionItemTextView(), this.model.getRecordColor(position), this.model.getNamedByte(position));
            ViewStyler.setBackgroundOrClear(item, this.model.isNumberSet(position), this.model.getNumber(position));
            // With several selected entries, the highest position wins because rows are built in
            // ascending order.
            if (this.model.isAnswerSelected(position)) {
                this.selectedIndex = position;
            }
        }

        // Inserting into both at the same index keeps itemViews and the container children
        // aligned, which getAnswerView and onDestroy2 rely on.
        this.itemViews.add(position, item);
        this.itemContainer.addView(item, position);
    }

    @Override
    public final void onSelectionSet(int position, boolean isCurrentLevel) {
        // Removes the row at this position from both the list and the container, shifting later
        // positions down by one.
        View view = this.itemViews.get(position);
        this.itemViews.remove(position);
        this.itemContainer.removeView(view);
    }

    @Override
    public final void onSelectionRemoved(int position) {
        // Re-binds the existing row at this position to the model's current data without creating
        // a new view.
        View view = this.itemViews.get(position);
        String text = this.model.getText(position);
        Bitmap icon = (Bitmap)this.model.getObject(position);
        Color2 color = this.model.getRecordColor(position);
        byte alpha = this.model.getNamedByte(position);
        boolean isSelected = this.model.isAnswerSelected(position);
        String label = this.model.getString(position);
        byte style = this.model.getStringByte(position);
        Color2 labelColor = this.model.getStringColor(position);
        // Each row type is refreshed through its own binding; views of any other type are left as
        // they are.
        if (view instanceof SpacerView) {
            SpacerView topBottomSpacer = (SpacerView)view;
            topBottomSpacer.bind(this.model, position);
        } else if (view instanceof SelectionItem) {
            SelectionItem item = (SelectionItem)view;
            item.bind(isSelected, true, icon, color, alpha);
            item.updateLabel(label, style, labelColor);
            item.getSelectionItemTextView().setText(text);
            ViewStyler.setBackgroundOrClear(item, this.model.isNumberSet(position), this.model.getNumber(position));
        }

    }

    @Override
    public final void onSelectionCleared() {
        // Sets each row's id to its list index, e.g. after the row at position 2 is removed, the
        // old row 3 gets id 2.
        int n = this.itemViews.size();

        for(int i = 0; i < n; ++i) {
            View item = this.itemViews.get(i);
            item.setId(i);
        }

    }

    @Override
    public final void onDataIndices(int[] indices) {
        // Which rows stay visible is decided by the given index array applied to itemViews.
        this.showOnlyIndices(this.itemViews, indices);
    }

    @Override
    public final void onDataString(String text) {
        this.setSearchText(text);
    }

    @Override
    public void onHide() {
        // The first selection is refreshed before visibility is updated from the model.
        if (this.itemContainer != null) {
            this.itemContainer.updateFirstSelection();
        }

        this.updateVisibility((StatusInfo)this.model);
    }

    @Override
    public final void onDestroy2() {
        // Only on tablets with a collapsed model and at least one row. getChildAt returns null
        // when selectedIndex is past the last child, so the null check avoids a crash there.
        if (!this.model.isExpanded() && this.isTablet && this.itemContainer != null && this.itemContainer.getChildCount() > 0) {
            View item = this.itemContainer.getChildAt(this.selectedIndex);
            if (item != null) {
                item.requestFocus();
            }
        }

    }

    @Override
    protected final View getAnswerView(int position) {
        // Relies on itemViews matching model positions; a position past the end throws
        // IndexOutOfBoundsException.
        return this.itemViews.get(position);
    }

    @Override
    protected final int measureAnswerOffset(View view) throws Exception {
        // Offset from the row's grandparent: the parent's top plus the row's top, e.g. a container
        // at 120 and a row at 40 within it give 160.
        View parent = (View)view.getParent();
        return parent.getTop() + view.getTop();
    }
}
