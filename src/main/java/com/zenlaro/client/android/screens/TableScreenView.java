/*
 * Shows a table screen in two modes: a list mode built around a TableListView with an optional
 * search row and a header row, and a detail (row edit) mode that swaps the list for a scroll view
 * holding one MultiTextItem per column of the selected row, with previous and next navigation.
 * Cell edits pass through validateAndStore, which puts rejected text into valueOverrides under a
 * key made from row and column. Accepted values become AnswerResult objects handed to
 * screenContext. isValid scans valueOverrides for the invalid cell whose row comes first in
 * navigator order and moves the selection, focus and a toast there. setSelected and hide switch
 * between the two modes, and the fields selectedRowIdx, rowEditMode, rowsChanged and
 * pendingFocusCell carry state between the many callbacks.
 */
package com.zenlaro.client.android.screens;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridelin.zenlaro.client.exceptions.IntPair;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.g.form.AnswerResult;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.data.binding.PageController;
import com.bridelin.zenlaro.client.form.events.FocusChangeData;
import com.bridelin.zenlaro.client.form.events.IndexFlag;
import com.bridelin.zenlaro.client.form.events.StringChoices;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.media.BaseScreenView;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.CustomToast;
import com.zenlaro.client.android.ui.commons.NonFocusingScrollView;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.commons.edittext.TableAutoSuggestEditText;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.OnIconButtonClickListener;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.complex.ComplexTitleBar;
import com.zenlaro.client.android.ui.footer.ActionButtonListener;
import com.zenlaro.client.android.ui.footer.FooterActions;
import com.zenlaro.client.android.ui.footer.FooterBar;
import com.zenlaro.client.android.ui.footer.FooterView;
import com.zenlaro.client.android.ui.header.SwitchViewHost;
import com.zenlaro.client.android.ui.header.SwitchViewListener;
import com.zenlaro.client.android.ui.table.ColumnInfo;
import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.table.TableActionListener;
import com.zenlaro.client.android.ui.table.TableColumnHeader;
import com.zenlaro.client.android.ui.table.TableListView;
import com.zenlaro.client.android.ui.table.TableOptions;
import com.zenlaro.client.android.ui.table.TableOptionsDialog;
import com.zenlaro.client.android.ui.table.TableOptionsListener;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.ui.table.widget.TableEditText;
import com.zenlaro.client.android.ui.table.widget.TableEditText2;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import com.zenlaro.client.android.ui.textitem.MultiTextItem;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.SafeDataReader;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A view that displays a table widget.
 */
public class TableScreenView extends BaseScreenView
        implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener, TextView.OnEditorActionListener,
                   PageController, ViewCallbacks, OnIconButtonClickListener, ValueCallback3,
                   ActionButtonListener, SwitchViewListener, TableActionListener, TableOptionsListener {

    /** The shared screen data */
    final DataReader screenData;

    /** Whether the switch view button may be enabled */
    private final boolean canSwitchView;

    /** Whether there is an action button in this screen */
    private final boolean hasActionButton;

    /** True for the compact table type; row selections are sent as answers directly */
    private final boolean compactMode;

    /**
     * Focusable layout created in the constructor and added to this view before the container, so
     * it is the first child of this view.
     */
    private final View focusSink;

    /** Row to navigate to with the previous and next buttons */
    int targetRowIdx;

    /** Index of the current row */
    int selectedRowIdx;

    /** Row to scroll to when the table is created */
    int anchorRowIdx = -1;

    /** Row that contains the first invalid value */
    private int invalidRowIdx = -1;

    /** True iff the table view is in detail mode */
    private boolean rowEditMode = false;

    /** Cell to focus once its view has been laid out */
    private IntPair pendingFocusCell = null;

    /**
     * Set when rows were added or removed; cleared in onHide.
     */
    private boolean rowsChanged = false;

    /**
     * Counter read by onSearch to choose between firing the filter event at once and handing it to
     * a LoadWaitThread; within this class only onShow writes it, setting it back to zero.
     */
    int asyncDepth = 0;

    /** Scrollable container for the rows in paged mode */
    private LinearLayout rowContainer;

    /**
     * Holds rowContainer; setSelected adds it to the container and hide removes it, so it is on
     * screen only while the detail mode is shown.
     */
    private ScrollView scrollView;

    /** Navigation buttons for paged mode */
    private IconButton nextRowButton;

    /**
     * Created with the other navigation views on the first call to loadRowControls and null before
     * that, so updateNavButtons may only run after that first call.
     */
    private IconButton prevRowButton;

    /**
     * Text labels beside the icon buttons; onClick treats a click on a label exactly like a click
     * on the button on the same side.
     */
    private TextView nextRowText;

    private TextView prevRowText;

    /**
     * Built once and reused; on later row loads it is detached from its old parent before
     * loadRowControls adds it to rowContainer again, since a view can have only one parent.
     */
    private LinearLayout prevNextLayout;

    /** Cells of the row shown in detail mode */
    private final MultiTextItem[] cells;

    /**
     * Read once in the constructor and used only by fillAllRows; later row count checks ask
     * screenData again, so they see rows added after construction.
     */
    private final int rowCount;

    /**
     * Read once in the constructor; it sizes cells and bounds every per-column loop in this class.
     */
    private final int columnCount;

    /**
     * Text entered for cells, keyed by TableUtil.makeKey(row, column). validateAndStore and
     * onInvalidEntry put rejected text here, onValidEntry puts accepted text too, and accepted
     * answers remove the key. loadRowControls shows these texts in place of model values, and
     * isValid re-checks every entry. The same map is also passed into each new TableListView.
     */
    private Hashtable<String, String> valueOverrides = new Hashtable<>();

    /**
     * Its horizontal value is passed into every new TableListView and to table.resize;
     * onSizeChanged replaces it before reloading the rows.
     */
    private com.zenlaro.client.android.ui.util.IntPair displayState;

    /**
     * The list-mode table; setSelected clears the adapter and sets it to null when the detail mode
     * is shown, and hide builds a new one with createTable.
     */
    TableListView table;

    /**
     * A new dialog is built on every action button click; the previous one is simply replaced in
     * this field.
     */
    TableOptionsDialog tableDialog;

    /**
     * Search and column header options; onOptionsChanged replaces it, and it is passed into each
     * new TableListView and options dialog.
     */
    private TableOptions tableConfig;

    /**
     * Vertical layout holding the title bar (last screen only), the question text and then either
     * the search row, header row and table, or the detail scroll view.
     */
    ViewGroup container;

    /**
     * Only set on the last screen, where this one bar serves as both headerBar and footerView.
     */
    private ComplexTitleBar topBar;

    /**
     * Target of every switch-view enable change, from updateSwitchViewButtonState and
     * setDetailButtonEnabled.
     */
    private SwitchViewHost headerBar;

    /**
     * Owner of the action button: the title bar on the last screen, otherwise the footer bar.
     */
    private FooterActions footerView;

    /**
     * Only set when this is not the last screen; on the last screen it stays null.
     */
    private FooterView footer;

    /**
     * Kept in a field so release can remove the same listener instance from the table's view tree
     * observer.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener;

    /**
     * Builds the screen in a fixed order: reads screen data and caches the counts, validates every
     * model value, creates the title or header and footer bars, then the container, initialises
     * the table model, adds the question text, builds the list-mode table, sets the action button
     * state and finally schedules the initial filter texts.
     */
    public TableScreenView(final View parent, final ExtendedAnswerGroup answerGroup, final boolean isLastPage,
                final ScreenCallbacks callbacks, final ControlCallback listener,
                final ErrorHandler eventListener, com.zenlaro.client.android.ui.util.IntPair retainedDisplayState) {

        super(parent, answerGroup, isLastPage, callbacks, listener, eventListener);

        setContentDescription("TableScreenView");

        // The answer group must also be a DataReader; otherwise this cast throws
        // ClassCastException and the view is not built.
        this.screenData = (DataReader) answerGroup;
        this.selectedRowIdx = screenData.getSelectedRowIdx();
        // compactMode is final, so the compact behaviour of selectRow, getEventData and
        // onValueBound cannot change for the life of the view.
        this.compactMode = (screenData.getScreenType() == 16);

        displayState = retainedDisplayState;
        focusSink = ViewStyleFactory.createFocusTrackingLayout();
        focusSink.setFocusable(true);

        scrollView = new NonFocusingScrollView(getContext());
        rowContainer = new LinearLayout(getContext());
        rowContainer.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(rowContainer);

        rowCount = screenData.getRowCount();
        columnCount = screenData.getColumnCount();
        // One slot per column; loadRowControls fills them, and a slot stays null until then or
        // when building that column's item throws.
        cells = new MultiTextItem[columnCount];

        // Only the row part of the anchor cell is kept; createTable scrolls to it once and then
        // resets anchorRowIdx to -1.
        IntPair row = screenData.getAnchorCell();
        if (row != null) {
            anchorRowIdx = row.first;
        }

        // Consumed by onGlobalLayout once the cell's view exists in the list.
        this.pendingFocusCell = screenData.getPendingFocusCell();
        
        canSwitchView = screenData.canSwitchView();
        hasActionButton = screenData.hasActionButton();

        tableConfig = new TableOptions(screenData.isSearchEnabled(), screenData.isColumnHeaderEnabled());

        // Runs before any view is built, so valueOverrides already holds every invalid model value
        // when the table and detail rows read it.
        fillAllRows();

        addView(focusSink);

        // On the last screen one title bar carries both the switch-view and the action icons;
        // without an action button its action icons are null.
        if (isLastScreen) {
            if (hasActionButton) {
                topBar = createTitleBarWithActions((Bitmap) screenParams.getSwitchViewIcon(false),
                        (Bitmap) screenParams.getSwitchViewIcon(true),
                        (Bitmap) screenParams.getActionIcon(false),
                        (Bitmap) screenParams.getActionIcon(true), this, this);
            } else {
                topBar = createTitleBarWithActions((Bitmap) screenParams.getSwitchViewIcon(false),
                        (Bitmap) screenParams.getSwitchViewIcon(true), null, null, this, this);
            }

            headerBar = topBar;
            footerView = topBar;
        } else {
            // Show title
            headerBar = createHeaderBar(screenData);

            headerBar.setSwitchViewIcons(
                    (Bitmap) screenParams.getSwitchViewIcon(false),
                    (Bitmap) screenParams.getSwitchViewIcon(true));
            headerBar.setSwitchViewButtonListener(this);

            footer = getFooterBar();
            footerView = footer;
            footerView.setActionButtonIcon((Bitmap) screenParams.getActionIcon(false),
                    (Bitmap) screenParams.getActionIcon(true));
            footerView.setActionButtonListener(this);
        }

        if (isLastScreen) {
            container = ViewStyleFactory.createMainLinearLayout(getContext());
            addView(container);

            // The title bar may already be attached to a parent, and a view with a parent cannot
            // be added again, so it is detached first.
            ViewParent parentViewParent = topBar.getParent();
            
            if (parentViewParent != null && parentViewParent instanceof ViewGroup) {
                ((ViewGroup)parentViewParent).removeView(topBar);
            }
            
            // Even when the title bar is not added it still serves as headerBar and footerView, so
            // button state calls keep working.
            if (screenData.isTitleBarVisible()) {
            	container.addView(topBar);
            }
        } else {
        	container = ViewStyleFactory.createVerticalLayout(getContext());
            addView(container);
        }

        // The table model must be initialised before createTable builds the TableListView on top
        // of it.
        screenData.initTable();

        addQuestionText(container);

        updateSwitchViewButtonState(screenData.getSelectedRowIdx() != -1);
        // Read before the table is built; the texts are applied later by LinesRunnable.
        String[] inatiateLines = screenData.getInitialFilterTexts();

        createTable();

        // The action button is usable only when the screen has an action button and at least one
        // row; with zero rows it stays disabled.
        footerView.setActionButtonEnabled(screenData.getRowCount() > 0 && hasActionButton);

        if (inatiateLines != null) {
            // Posted rather than run here, so the filter texts are applied after the constructor
            // has finished building the table.
            post(new LinesRunnable(this, inatiateLines));
        }
    }

    /**
     * Validates every model row from 0 to rowCount - 1 through loadRow.
     */
    private void fillAllRows() {
        for(int rowIdx = 0; rowIdx < rowCount; rowIdx++)
            loadRow(rowIdx);
    }

    /**
     * A PositionException for one cell skips only that cell; the other columns of the row are
     * still validated.
     */
    private void loadRow(int rowIdx) {
        for(int colIdx = 0; colIdx < columnCount; colIdx++) {
            try {
                String value = screenData.getValue(rowIdx, colIdx);
                validateAndStore(rowIdx, colIdx, value);
            } catch (PositionException e) {
            }
        }
    }

    /**
     * Get the value of the focused cell as an answer, if that value is valid.
     *
     * @return the answer for the focused cell, or null
     */
    @Override public Object getEventData() {
        // In compact mode answers go out from selectRow, so there is never a focused-cell answer
        // and null is returned.
        if (compactMode)
            return null;

        // The first detail field of type TextItemEditText that has the focus supplies the answer;
        // other focused views are ignored.
        if (screenData.isDetailMode()) {
            for (int i = 0; i < columnCount; i++) {
                MultiTextItem cell = cells[i];
                if (cell != null) {
                    View valueView = cell.getValueView();
                    if (valueView != null && valueView instanceof TextItemEditText && valueView.isFocused()) {
                        try {
                            short answerTag = screenData.getAnswerKey(selectedRowIdx, i);
                            String clientTag = screenData.getClientKey(selectedRowIdx, i);
                            String value = TableUtil.readCellValue(screenData, valueView, selectedRowIdx, i);
                            // A rejected value is stored in valueOverrides by validateAndStore and
                            // this path falls through to return null.
                            if (validateAndStore(selectedRowIdx, i, value)) {
                                return new AnswerResult(answerTag, clientTag, value);
                            }
                        } catch (PositionException e) {
                            /* skip */
                        }
                    }
                }
            }
        } else {
            // In list mode the table reports the focused cell; its index field is the row and its
            // span field the column.
            ColumnInfo info = table.getFocusChangeValueFromCurrentTableListView();
            if (info != null) {
                try {
                    int rowIdx = info.index;
                    int colIdx = info.span;
                    String value = info.text;
                    short answerTag = screenData.getAnswerKey(rowIdx, colIdx);
                    String clientTag = screenData.getClientKey(rowIdx, colIdx);
                    getRowValues(rowIdx, colIdx, screenData);
                    if (validateAndStore(rowIdx, colIdx, value)) {
                        return new AnswerResult(answerTag, clientTag, value);
                    }
                } catch (PositionException e) {
                    /* skip */
                }
            }
        }

        return null;
    }

    @Override
    public void release() {
        // Both listeners are removed only when a table exists; in detail mode table is null and
        // nothing is removed here.
        if (table != null) {
            ViewUtils.removeOnGlobalLayoutListener(table.getViewTreeObserver(), this);
            table.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
        }

        // The dismissal runs later in DismissRunnable, after release has returned.
        post(new DismissRunnable(this));
    }

    @Override
    public void onDestroy2() {
    }

    @Override
    public void onActionButtonClick() {
        // The focused table value is committed first, so the cell's latest text is handled before
        // the dialog opens.
        if (table != null)
            table.commitFocusedValue();

        // This view is the dialog's TableOptionsListener, so a change made in the dialog comes
        // back through onOptionsChanged.
        tableDialog = new TableOptionsDialog(
        		ClientProxy.getInstance().host,
                tableConfig, this,
                screenLayout,
                screenData.isSearchEnabled(),
                screenData.isColumnHeaderEnabled(),
                screenData.getDialogStyle(),
                screenData.getMessageStyle(),
                screenData.getDialogTheme());

        // The width is set to the smallest screen dimension so it is the same in both
        // orientations; the height wraps the content.
        tableDialog.getWindow().setLayout(ClientProxy.getInstance().getSmallestDimension(), ViewGroup.LayoutParams.WRAP_CONTENT);
        tableDialog.show();
    }

    /**
     * Called after changing the column visibility to update the table view
     */
    final void reloadRows() {
        // Detail mode rebuilds the controls of the selected row; list mode resizes the table, so
        // table must be non-null whenever this runs outside detail mode.
        if (screenData.isDetailMode()) {
            loadRowControls(screenData.getSelectedRowIdx());
        } else {
            table.resize(displayState.horizontal, false);
        }
    }

    /**
     * Reads the neighbours of the selected row from the navigator and shows or hides the
     * navigation controls to match.
     */
    private void updateNavButtons() {
        int rowIdx = screenData.getSelectedRowIdx();
        boolean hasPrev = screenData.getNavigator().hasPreviousVisible(rowIdx);
        boolean hasNext = screenData.getNavigator().hasNextVisible(rowIdx);
        // When neither neighbour exists the whole bar is GONE; otherwise a missing side is only
        // INVISIBLE, so the other side keeps its place in the layout.
        prevNextLayout.setVisibility(hasPrev || hasNext ? View.VISIBLE : View.GONE);

        // The pressed state set by onClick is cleared here once the new row is shown.
        prevRowButton.setPressed(false);
        prevRowButton.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
        prevRowText.setVisibility(hasPrev ? View.VISIBLE : View.INVISIBLE);
        nextRowButton.setPressed(false);
        nextRowButton.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
        nextRowText.setVisibility(hasNext ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Rebuilds the detail view for one row: the navigation bar first, then one MultiTextItem per
     * column, then a pass that sets the keyboard action of each editable text field.
     */
    private void loadRowControls(int rowIdx) {
        // Removes the previous row's items without requesting a new layout pass for each removal.
        if (rowContainer != null)
            rowContainer.removeAllViewsInLayout();

        if (prevNextLayout == null) {
    	    prevNextLayout = ViewStyleFactory.createNavigationLayout();
            Color2 navigationColor = screenData.getNavigationColor();

            prevRowText = (TextView)
                    prevNextLayout.findViewById(R.id.TablePrevRowText);
            ViewStyler.applyTextStyle(prevRowText, navigationColor);
            prevRowText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            // Both labels take their text from the screen theme, are limited to two lines and end
            // with an ellipsis when longer.
            prevRowText.setText(screenTheme.decrypt("command-previous-row"));
            prevRowText.setLines(2);
            prevRowText.setEllipsize(TextUtils.TruncateAt.END);
            prevRowText.setOnClickListener(this);

            nextRowText = (TextView)
                    prevNextLayout.findViewById(R.id.TableNextRowText);
            ViewStyler.applyTextStyle(nextRowText, navigationColor);
            nextRowText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            nextRowText.setText(screenTheme.decrypt("command-next-row"));
            nextRowText.setLines(2);
            nextRowText.setEllipsize(TextUtils.TruncateAt.END);
            nextRowText.setOnClickListener(this);

            prevRowButton = (IconButton)
                    prevNextLayout.findViewById(R.id.TablePrevRowImageButton);
            prevRowButton.setContentDescription("TS_PREVIOUS");
            prevRowButton.setIcons((Bitmap) screenParams.getPreviousRowIcon(false),
                    (Bitmap) screenParams.getPreviousRowIcon(true));
            prevRowButton.setOnIconButtonClickListener(this);

            nextRowButton = (IconButton)
                    prevNextLayout.findViewById(R.id.TableNextRowImageButton);
            nextRowButton.setContentDescription("TS_NEXT");
            nextRowButton.setIcons((Bitmap) screenParams.getNextRowIcon(false),
                    (Bitmap) screenParams.getNextRowIcon(true));
            nextRowButton.setOnIconButtonClickListener(this);
        } else {
            if (prevNextLayout.getParent() != null)
                ((ViewGroup) prevNextLayout.getParent()).
                        removeView(prevNextLayout);
        }

        // The navigation bar is always the first child of rowContainer, above the column items.
        rowContainer.addView(prevNextLayout);
        updateNavButtons();

        // Each column gets a label, a sub label, a detail label and a value view built by
        // TableUtil for this row and column.
        for (int i = 0, colCount = columnCount; i < colCount; i++) {
        	ValueTextView headerText  = TableUtil.createLabelView(
                    getContext(), screenData, i);
        	ValueTextView footerText = TableUtil.createSubLabelView(
                    getContext(), screenData, i);
        	ValueTextView detailText = TableUtil.createLabelViewAt(
                    getContext(), screenData, i, rowIdx);
            View value = TableUtil.createItemView(
                    getContext(), isTablet, screenData, rowIdx, i,
                    screenInfo, screenState, this,
                    listener, this);
            // Override text replaces the model value, so an entry kept in valueOverrides survives
            // a rebuild of the row; for a TextItemRow the text goes into its stepper field.
            String overrideKey = TableUtil.makeKey(rowIdx, i);

            if (value instanceof TextView && valueOverrides.containsKey(overrideKey)) {
                ((TextView) value).setText(valueOverrides.get(overrideKey));
            } else if (value instanceof TextItemRow && valueOverrides.containsKey(overrideKey)) {
                TextItemEditText tiet = ((TextItemRow) value).
                        getStepperEditText();
                if (tiet != null)
                    tiet.setText(valueOverrides.get(overrideKey));
            }

            MultiTextItem mti;
            try {
                // The cell's input settings are read through SafeDataReader and passed into the
                // MultiTextItem.
                byte valueType = SafeDataReader.getValueType(screenData, rowIdx, i);
                byte keyboardType = SafeDataReader.getKeyboardType(screenData, rowIdx, i);
                SafeDataReader.getMinLength(screenData, rowIdx, i);
                SafeDataReader.getMaxLength(screenData, rowIdx, i);
                boolean autoCapitalize = SafeDataReader.isAutoCapitalize(screenData, rowIdx, i);
                int numTotalDigits = SafeDataReader.getNumTotalDigits(screenData, rowIdx, i);
                byte numDecimals = SafeDataReader.getNumDecimals(screenData, rowIdx, i);

                mti = new MultiTextItem(getContext(), screenData.getScreenType(),
                        valueType, keyboardType, autoCapitalize, numTotalDigits, numDecimals,
                        headerText, footerText, value, detailText);
                TableUtil.tagCellPosition(mti, rowIdx, i);
                rowContainer.addView(mti);
            } catch (Exception e) {
                mti = null;
            }

            cells[i] = mti;
        }

        // Columns are walked from last to first, so the last editable text field gets
        // IME_ACTION_DONE and this view as editor listener, while each earlier one gets
        // IME_ACTION_NEXT. For example, with editable text fields in columns 1, 3 and 4, column 4
        // gets DONE and columns 3 and 1 get NEXT.
        boolean hasFirstOkAction = false;
        if (cells != null) {
            for (int i = cells.length - 1; i >= 0; i--) {
                MultiTextItem mti = cells[i];

                try {
                    if (mti != null) {
                        View value = mti.getValueView();

                        if (value != null) {
                            byte valueType = screenData.getValueType(rowIdx, i);
                            boolean isColVisible = screenData.isEditable(rowIdx, i);

                            if (isColVisible) {
                                // Only value types 0 to 5, 7 and 21 take part; any other type
                                // skips to the next column without an IME action.
                                if (valueType < 0 || valueType > 5) {
                                    switch (valueType) {
                                    case 21:
                                    case 7:
                                        break;

                                    default:
                                        continue;
                                    }
                                }

                                if (isColVisible) {
                                    // For a TextItemRow the keyboard action belongs to its inner
                                    // stepper field.
                                    if (value instanceof TextItemRow)
                                        value = ((TextItemRow) value).getStepperEditText();

                                    if (value != null && value instanceof EditText &&
                                            value.isFocusable()) {
                                        if (!hasFirstOkAction) {
                                            ((EditText) value).setOnEditorActionListener(
                                                    this);
                                            ViewStyler.setImeAction((EditText) value,
                                                    EditorInfo.IME_ACTION_DONE);
                                            hasFirstOkAction = true;
                                        } else {
                                            ViewStyler.setImeAction((EditText) value,
                                                    EditorInfo.IME_ACTION_NEXT);
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (PositionException pe) {
                    // Can be ignored here.
                }
            }
        }
    }

    @Override
    public void onSwitchViewClicked() {
        if (table != null)
            table.commitFocusedValue();

        // In row edit mode the focused field is committed and then every tagged detail field is
        // checked again, so valueOverrides matches what is on screen before the switch.
        if (rowEditMode) {
            commitFocusedEdit();

            for (int i = 0, length2 = cells.length; i < length2; i++) {
                MultiTextItem mti = cells[i];
                if (mti != null) {
                    View value2 = mti.getValueView();

                    if (value2 != null) {
                        Object objectTag = value2.getTag();

                        if (objectTag != null && objectTag instanceof GridPoint) {
                            GridPoint tag = (GridPoint) objectTag;
                            // An AutoSuggestEditText2 is checked through validateAndStore; a
                            // TextItemRow reports its own validity, and both onValidEntry and
                            // onInvalidEntry store its value in valueOverrides.
                            if (value2 instanceof AutoSuggestEditText2) {
                                String value = ((AutoSuggestEditText2) value2).getText().
                                        toString();
                                validateAndStore(tag.row, tag.column, value);
                            } else if (value2 instanceof TextItemRow) {
                                TextItemRow tir = (TextItemRow) value2;
                                if (tir.isValid()) {
                                    onValidEntry(value2, tir.getValue());
                                } else {
                                    onInvalidEntry(value2, tir.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }

        KeyboardUtils.hideKeyboard();

        // The switch itself runs later in OpenRequestRunnable, after the keyboard has been asked
        // to hide.
        post(new OpenRequestRunnable(this));
    }

    private void createTable() {
        // The same valueOverrides map is handed to the new table, which shares it with this view.
        table = new TableListView(
                getContext(), isTablet, screenData, displayState.horizontal,
                tableConfig,
                this, screenInfo, compactMode, screenState, valueOverrides, this, listener);
        // A height of 0 with weight 1 lets the table take the space left under the search and
        // header rows.
        table.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, 0, 1));
        // The layout listener drives pending cell focus in onGlobalLayout; the focus listener is
        // stored so release can remove it.
        table.getViewTreeObserver().addOnGlobalLayoutListener(this);

        focusChangeListener = new FocusChangeListener(this);
        table.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

        table.setOnScrollListener(new ScrollStateListener(this));

        // The search row is added only when search is enabled; the header row is always added, and
        // onShow sets its visibility.
        if (screenData.isSearchEnabled())
            container.addView(table.getSearchTableRow());

        container.addView(table.getHeaderTableRow());
        container.addView(table);
        container.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        table.requestFocus();
        updateSwitchViewButtonState(screenData.getSelectedRowIdx() != -1);

        // A row selected before the table existed, for example when coming back from detail mode,
        // is focused again.
        if (screenData.getSelectedRowIdx() != -1)
            table.focusSelectedRow();

        // The anchor is a model row index; the navigator's indexOf gives the list position, which
        // is both scrolled to and kept in scrollPosition, and the anchor is then cleared so it
        // applies only once.
        if (anchorRowIdx >= 0) {
            new StringBuilder().append("A  *** ANCHOR ROW IDX: ").append(anchorRowIdx);
            int position = table.tableModel.getNavigator().indexOf(anchorRowIdx);
            table.scrollToListPosition(position);
            table.scrollPosition = position;
            anchorRowIdx = -1;
        }
    }

    /**
     * Checks in two stages. In detail mode each field of the row is checked first, stopping at the
     * first invalid one, focusing it and returning false. Then, in either mode, valueOverrides is
     * scanned for the invalid cell whose row comes first in navigator order, and selection, focus
     * and a toast move there. Returns true only when neither stage finds a problem.
     */
    @Override
    public boolean isValid() {
        if (screenData.isDetailMode()) {
            // The focused field is committed first, so its latest text is part of the check.
            commitFocusedEdit();
           	boolean hasValidInput = true;

            for (int i = 0, length2 = columnCount; i < length2; i++) {
                MultiTextItem mti = cells[i];
                if (mti != null) {
                    View value2 = mti.getValueView();
                    if (value2 instanceof TextItemEditText) {
                        TextItemEditText tie = (TextItemEditText) value2;
                        tie.validate2(true);
                        if (!tie.valid) {
                            hasValidInput = false;
                            // A field that already has the focus gets its text selected for
                            // overwriting; any other field is given the focus, and then the
                            // keyboard matching its value type is shown.
                            if (tie.hasFocus()) {
                                tie.selectAll();
                            } else {
                                tie.requestFocus();
                            }
                            try {
                                byte valueType = screenData.getValueType(selectedRowIdx, i);
                                KeyboardUtils.showKeyboardForType(tie, valueType);
                            } catch (PositionException e) {
                            }
                            break;
                        }
                    } else if (value2 instanceof TextItemRow) {
                        TextItemRow tir = (TextItemRow) value2;
                        tir.updateErrorState();
                        TextItemEditText tie = tir.getStepperEditText();
                        if (tie != null && !tir.isValid()) {
                            hasValidInput = false;
                            if (tie.hasFocus()) {
                                tie.selectAll();
                            } else {
                                tie.requestFocus();
                            }
                            try {
                                byte valueType = screenData.getValueType(selectedRowIdx, i);
                                KeyboardUtils.showKeyboardForType(tie, valueType);
                            } catch (PositionException e) {
                            }
                            break;
                        }
                    }
                }
            }

            // On failure the footer's OK button is shown as not pressed again before returning
            // false.
            if (!hasValidInput) {
                FooterBar footer = getFooterBar();
                if (footer != null)
                	footer.setOkButtonPressed(false);
                return false;
            }
        } else if (table != null) {
            // In list mode the focused table cell is committed, so its text reaches valueOverrides
            // before the scan.
            table.commitFocusedValue();
        }

        invalidRowIdx = -1;
        String firstInvalidTag = null;

        if (valueOverrides.size() != 0) {
            Enumeration<String> e = valueOverrides.keys();
            while (e.hasMoreElements()) {
                try {
                    String overrideKey = e.nextElement();

                    // Each key is split back into its row and column parts, which are then used to
                    // look up type, editability and options.
                    int rowIdx = TableUtil.parseKeyPart(overrideKey, true);
                    int colIdx = TableUtil.parseKeyPart(overrideKey, false);
                    String value = valueOverrides.get(overrideKey);
                    byte valueType = screenData.getValueType(rowIdx, colIdx);
                    boolean isColVisible = screenData.isEditable(rowIdx, colIdx);
                    final String[] stringItems = getRowValues(rowIdx, colIdx, screenData);

                    new StringBuilder().append("rowIdx=").append(rowIdx).
                                        append("colIdx=").append(colIdx).append(" value=").
                                        append(value);
                    switch (valueType) {
                        case 21: {
                            int min = screenData.getMinValue(rowIdx, colIdx);
                            int max = screenData.getMaxValue(rowIdx, colIdx);

                            // A blank value falls back to min and passes, as in the stepper's
                            // own check. Any other value that is not an integer counts as out of
                            // range: with min 1 and max 10, the value "abc" is invalid here.
                            int inputIntValue = min;
                            boolean isNumber = true;

                            try {
                                inputIntValue = Integer.parseInt(value);
                            } catch (NumberFormatException nfe) {
                                isNumber = StringUtils2.isBlank(value);
                            }

                            // When a second invalid row is found, the one with the smaller
                            // navigator index wins, so the result is the first invalid row as
                            // displayed and not the first key of the Hashtable's unordered
                            // enumeration. Example: invalid rows 9 and then 2, with navigator
                            // indices 5 and 1: row 2 replaces row 9.
                            if (!isNumber || inputIntValue < min || inputIntValue > max) {
                                if (invalidRowIdx == -1) {
                                    invalidRowIdx = rowIdx;
                                    firstInvalidTag = overrideKey;
                                } else {
                                    SearchFilter navigator = screenData.getNavigator();
                                    if (navigator.indexOf(invalidRowIdx) > navigator.indexOf(rowIdx)) {
                                        invalidRowIdx = rowIdx;
                                        firstInvalidTag = overrideKey;
                                    }
                                }
                            }
                            break;
                        }

                        default:
                            // Every type other than 21 is checked by InputValidator with the
                            // cell's editability and option keys from getRowValues.
                            boolean isInputValid = InputValidator.validate(value, valueType,
                                                isColVisible, stringItems);

                            if (!isInputValid && rowIdx != -1) {
                                if (invalidRowIdx == -1) {
                                    invalidRowIdx = rowIdx;
                                    firstInvalidTag = overrideKey;
                                } else {
                                    SearchFilter navigator = screenData.getNavigator();
                                    if (navigator.indexOf(invalidRowIdx) > navigator.indexOf(rowIdx)) {
                                        invalidRowIdx = rowIdx;
                                        firstInvalidTag = overrideKey;
                                    }
                                }
                                break;
                            }
                    }
                } catch (PositionException pe) {
                    // Throws if the table model is no longer up to date.
                }
            }
        }

        if (invalidRowIdx != -1) {
        	new StringBuilder().append("invalidationRowIdx=").append(invalidRowIdx);

            // In detail mode an error in the row on screen is focused here and false returned; an
            // error in another row sends an IndexFlag for this screen and then hide() switches
            // back to list mode, which goes on to select that row.
            if (screenData.isDetailMode()) {
                if (invalidRowIdx == screenData.getSelectedRowIdx()) {
                    // The text after the first underscore of the key is parsed as the column index
                    // of the invalid cell.
                    int m = firstInvalidTag.indexOf("_");
                    String firstInvalidStr = firstInvalidTag.substring(m + 1);
                    int firstInvalidColumnIdx = Integer.parseInt(firstInvalidStr);

                    if (cells[firstInvalidColumnIdx] != null) {
                        View firstInvalidView =
                                cells[firstInvalidColumnIdx].getValueView();
                        if (firstInvalidView instanceof AutoSuggestEditText2) {
                            AutoSuggestEditText2 field = (AutoSuggestEditText2) firstInvalidView;

                            if (field.hasFocus()) {
                                field.selectAll();
                            } else {
                                field.requestFocus();
                            }
                            try {
                                byte valueType = screenData.getValueType(invalidRowIdx,
                                        firstInvalidColumnIdx);
                                KeyboardUtils.showKeyboardForType(field, valueType);
                            } catch (PositionException pe) {
                                // Ignored — table model seems to have been altered under us.
                            }
                        } else if (firstInvalidView instanceof TextItemRow) {
                            TextItemRow tir = (TextItemRow) firstInvalidView;
                            TextItemEditText tie = tir.getStepperEditText();
                            if (tie != null) {
                                if (tie.hasFocus()) {
                                    tie.selectAll();
                                } else {
                                    tie.requestFocus();
                                }
                                try {
                                    byte valueType = screenData.getValueType(invalidRowIdx,
                                            firstInvalidColumnIdx);
                                    KeyboardUtils.showKeyboardForType(tie, valueType);
                                } catch (PositionException pe) {
                                    // Ignored — table model seems to have been altered under us.
                                }
                            }
                        }
                    }
                    return false;
                }

                screenContext.showChoice(
                        new IndexFlag(screenData.getScreenId(), (byte) 0));
                hide();
            }

            // The search is run again with the table's current search column values before the
            // invalid row is selected.
            table.eventListener.onSearch(table.getSearchColumnValues(true));
            table.adapter.a.a();

            // The row view is null when the row is not on screen; the selection is still made in
            // screenData and focused through the table.
            SelectableTableRow row = table.findRowView(invalidRowIdx);
            if (row != null) {
                row.setSelectedState(true);
            }

            screenData.selectRow(invalidRowIdx);
            table.focusSelectedRow();

            updateSwitchViewButtonState(true);

            CustomToast.showToast(getContext(),
                    screenTheme.decrypt("table-invalid-fields"),
                    screenData.getToastStyle(),
                    1);
            // Focusing the invalid cell is left to KeyboardRunnable, which runs after the current
            // call has returned.
            post(new KeyboardRunnable(this, firstInvalidTag));
            return false;
        }

        return true;
    }

    /**
     * Finds the on-screen row of invalidRowIdx and walks its children, counting only ViewGroup
     * cells that have a child as logical columns, until the count reaches the invalid column.
     * Example: children group, plain view, group and column 1: the first group counts as 0, the
     * plain view is skipped and the second group is column 1. Its first child, if a table edit
     * field, is focused by ViewAttachRunnable after 400 ms.
     */
    final void setFocusAndShowSoftKeyboard(String firstInvalidTag) {
        // A null or empty key means there is no invalid cell to focus.
        if (StringUtils2.isEmpty(firstInvalidTag))
            return;

        int firstInvalidColumnIdx = TableUtil.parseKeyPart(firstInvalidTag, false);

        SelectableTableRow row = table.findRowView(invalidRowIdx);
        // Nothing happens for a hidden column or for a row that is not laid out in the list.
        if (firstInvalidColumnIdx >= 0 &&
                screenData.isColumnVisible(firstInvalidColumnIdx) && row != null) {
            int rowLogicalColumnIdx = 0;
            for (int i = 0, len = row.getChildCount(); i < len &&
                    rowLogicalColumnIdx <= firstInvalidColumnIdx; i++) {
                View cellView = row.getChildAt(i);

                if (cellView instanceof ViewGroup &&
                        ((ViewGroup) cellView).getChildCount() > 0) {
                    if (rowLogicalColumnIdx != firstInvalidColumnIdx) {
                        rowLogicalColumnIdx++;
                        continue;
                    }

                    View target = ((ViewGroup) cellView).getChildAt(0);

                    if (target instanceof TableEditText ||
                            target instanceof TableAutoSuggestEditText) {
                        target.postDelayed(new ViewAttachRunnable(this, target,
                                firstInvalidColumnIdx), 400);
                    }

                    break;
                }
            }
        }
    }

    @Override public void onOptionsChanged(TableOptions newTableConfig) {
        // The new options are stored first because reloadRows reads them.
        tableConfig = newTableConfig;
        reloadRows();
    }

    /**
     * Finds the first detail field with the focus, either directly or as the stepper inside a
     * TextItemRow, and reports it through onValueBound; onValueBound ignores the value argument
     * and reads the text from the view itself.
     */
    private void commitFocusedEdit() {
        for (int i = 0, length = columnCount; i < length; i++) {
            MultiTextItem mti = cells[i];
            if (mti != null) {
                View value = mti.getValueView();
                if (value instanceof TextItemEditText && value.isFocused()) {
                    Object tag = ((TextItemEditText) value).getTag();
                    if (tag != null && tag instanceof GridPoint) {
                        onValueBound(value, (Object) null);
                        break;
                    }
                } else if (value instanceof TextItemRow) {
                    TextItemEditText tiet = ((TextItemRow) value).
                            getStepperEditText();
                    if (tiet != null && tiet.isFocused()) {
                        Object tag = value.getTag();
                        if (tag != null && tag instanceof GridPoint) {
                            onValueBound(value, (Object) null);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override public void onClick(View view) {
        // Row navigation only works in detail mode; the footer check below runs in both modes.
        if (screenData.isDetailMode()) {
            commitFocusedEdit();
            int rowIdx;
            if (view != null && (view == prevRowButton || view == prevRowText)) {
                KeyboardUtils.hideKeyboard();
                prevRowButton.setPressed(true);

                // The neighbour is looked up from the row currently selected in screenData; the
                // move itself runs later in a posted runnable.
                targetRowIdx = screenData.getSelectedRowIdx();
                rowIdx = screenData.getNavigator().previousVisible(targetRowIdx);

                // When the navigator returns the same row there is no visible neighbour, so
                // nothing is posted and targetRowIdx keeps the current row.
                if (rowIdx != targetRowIdx) {
                    targetRowIdx = rowIdx;
                    post(new ResetRunnable(this));
                }
            } else if (view != null && (view == nextRowButton || view == nextRowText)) {
                KeyboardUtils.hideKeyboard();
                nextRowButton.setPressed(true);

                targetRowIdx = screenData.getSelectedRowIdx();
                rowIdx = screenData.getNavigator().nextVisible(targetRowIdx);

                if (rowIdx != targetRowIdx) {
                    targetRowIdx = rowIdx;
                    post(new RelayoutRunnable(this));
                }
             }
        }
        // A click on the footer view is handled like a click on its action button.
        if (view != null && view == footerView) {
            KeyboardUtils.hideKeyboard();
            onActionButtonClick();
        }
    }

    @Override
    public void onSizeChanged(com.zenlaro.client.android.ui.util.IntPair newDisplayState) {
        // The new state is stored before reloadRows, which passes its horizontal value to
        // table.resize.
        this.displayState = newDisplayState;

        // In list mode the focused cell is committed before the keyboard hides and the table is
        // resized; in detail mode the keyboard is only hidden.
        if (!screenData.isDetailMode()) {
            if (table != null)
                table.commitFocusedValue();

            KeyboardUtils.hideKeyboard();
        } else {
            KeyboardUtils.hideKeyboard();
        }

        reloadRows();
    }

    /**
     * The switch button is enabled only when switching is allowed, a row is selected and the view
     * is not in compact mode; in compact mode it is always disabled here.
     */
    private void updateSwitchViewButtonState(boolean hasSelectedRow) {
        headerBar.setSwitchViewButtonEnabled(
                canSwitchView && hasSelectedRow && !compactMode);
    }

    /**
     * Runs before the screen is shown. Row changes collected while the table was on screen trigger
     * one full adapter refresh. onHide then clears rowsChanged.
     */
    @Override
    public void onShow() {
        if (!rowEditMode && rowsChanged)
            table.adapter.a.a();

        // Column headers are visible only when both the screen data and the current options allow
        // them.
        if (table != null)
            table.setTableHeadersVisibility(screenData.isColumnHeaderEnabled() &&
                    tableConfig.columnHeadersVisible);

        // After coming back in row edit mode the neighbours may have changed, so the navigation
        // buttons are updated again.
        if (rowEditMode) {
            updateNavButtons();
        }

        asyncDepth = 0;
    }
    
    @Override
    public void onHide() {
        rowsChanged = false;
    }

    /**
     * Reports the selected cell's answer and client keys as FocusChangeData; if a key lookup
     * throws, nothing is sent.
     */
    @Override
    public void onCellSelected(int rowIdx, int colIdx) {
        try {
            screenContext.showMessage(new FocusChangeData(screenData.getScreenId(),
                    screenData.getAnswerKey(rowIdx, colIdx),
                    screenData.getClientKey(rowIdx, colIdx)));
        } catch (Exception e) {
            // ignore exception
        }
    }

    /**
     * Ignored when there are no rows or the row is already selected. In compact mode a row whose
     * selection answer key is not -1 is sent at once as an answer with the value X. Otherwise a
     * row with a selection answer goes out as a value change event, and only a row without one is
     * selected in screenData with the switch button enabled.
     */
    @Override public void selectRow(int rowIdx) {
        new StringBuilder().append("onRowSelected (rowIdx=").append(rowIdx).append(")");
        new StringBuilder().append("onRowSelected (rowIdx=").append(rowIdx).append(")");
        new StringBuilder().append("onRowSelected (rowSelectionAnswerKey=").append(screenData.getRowSelectionAnswerKey(rowIdx)).append(")");
        new StringBuilder().append("onRowSelected (rowSelectionClientKey=").append(screenData.getRowSelectionClientKey(rowIdx)).append(")");
        new StringBuilder().append("numRows screendata: ").append(screenData.getRowCount());

        if (screenData.getRowCount() != 0 && this.selectedRowIdx != rowIdx) {
            this.selectedRowIdx = rowIdx;

            if (compactMode) {
                if (screenData.getRowSelectionAnswerKey(rowIdx) != -1) {
                    AnswerResult result = new AnswerResult(
                            screenData.getRowSelectionAnswerKey(rowIdx),
                            screenData.getRowSelectionClientKey(rowIdx),
                            "X");
                    screenContext.notifyResult(result, screenData.getScreenId());
                }
            } else {
                if (screenData.hasRowSelectionAnswer(rowIdx)) {
                    AnswerResult result = new AnswerResult(
                            screenData.getRowSelectionAnswerKey(rowIdx),
                            screenData.getRowSelectionClientKey(rowIdx), "X");

                    screenContext.showDialog(createValueChangeData(screenData.getRowSelectionEventType(rowIdx), result));
                } else {
                    updateSwitchViewButtonState(true);
                    screenData.selectRow(rowIdx);
                }
            }
        }
    }

    /**
     * Mirrors selectRow with an empty value; the local index is cleared in every case, even when
     * the deselection is sent as an answer.
     */
    public void onRowDeselected(int rowIdx) {
        this.selectedRowIdx = -1;
        new StringBuilder().append("onRowDeSelected (rowIdx=").append(rowIdx).append(")");

        if (screenData.hasRowSelectionAnswer(rowIdx)) {
            AnswerResult result = new AnswerResult(
                    screenData.getRowSelectionAnswerKey(rowIdx),
                    screenData.getRowSelectionClientKey(rowIdx), "");
            screenContext.showDialog(createValueChangeData(screenData.getRowSelectionEventType(rowIdx), result));
        } else {
            updateSwitchViewButtonState(false);
            screenData.clearSelection();
        }
    }

    /**
     * Sets the switch button directly, without the canSwitchView and compact mode rules of
     * updateSwitchViewButtonState.
     */
    @Override public void setDetailButtonEnabled(boolean enabled) {
        if (headerBar != null) {
            headerBar.setSwitchViewButtonEnabled(enabled);
        }
    }

    @Override
    public void show() { }

    @Override public void onSearch(String[] items) {
        // The search strings are sent together with the screen id.
        StringChoices suggestionsCallback = new StringChoices(screenData.getScreenId(), items);

        // While asyncDepth is above zero the filter event is handed to a LoadWaitThread instead of
        // being fired at once. onShow resets the depth to zero.
        if (asyncDepth == 0) {
            screenContext.showList(suggestionsCallback);
        } else {
            new LoadWaitThread(this, suggestionsCallback).start();
        }
    }

    /**
     * Sends the screen id and the row index as a pair through screenContext.accept.
     */
    @Override public void reselectRow(int rowIdx) {
        com.bridelin.zenlaro.client.form.events.IntPair syncCallback = new com.bridelin.zenlaro.client.form.events.IntPair(screenData.getScreenId(), rowIdx);
        screenContext.accept(syncCallback);
    }

    /**
     * Checks a cell value and keeps valueOverrides in step with it. For value type 21 the value
     * must parse as an integer within the cell's min and max. Every other type goes through
     * InputValidator with the cell's option keys. An invalid value is stored under the cell key
     * and false is returned. A valid non-21 value clears that cell's entry. A valid type 21 value
     * leaves the map alone; callers remove the entry themselves. A type 21 value that is not an
     * integer is stored and false returned, like one out of range, unless it is blank, which
     * counts as valid, as in the stepper's own check. Any other exception, such as a position
     * lookup that throws, ends in the empty catch, so the value counts as valid and the map is
     * not touched.
     */
    private boolean validateAndStore(int rowIdx, int colIdx, String value) {
        try {
            byte valueType = screenData.getValueType(rowIdx, colIdx);
            boolean isColVisible = screenData.isEditable(rowIdx, colIdx);
            final String[] stringItems = getRowValues(rowIdx, colIdx, screenData);

            if (valueType == 21) {
                int min = screenData.getMinValue(rowIdx, colIdx);
                int max = screenData.getMaxValue(rowIdx, colIdx);
                // For a value that is not an integer this throws NumberFormatException, which is
                // handled in the first catch below.
                int intValue = Integer.parseInt(value);

                // Example: with min 1 and max 10, the value 12 is stored under the cell key and
                // false is returned; the value 5 returns true.
                if (intValue < min || intValue > max) {
                    String overrideKey = TableUtil.makeKey(rowIdx, colIdx);
                    valueOverrides.put(overrideKey, value);
                    return false;
                }
            } else {
                boolean isInputValid = InputValidator.validate(value, valueType, isColVisible,
                        stringItems);

                if (!isInputValid) {
                    String overrideKey = TableUtil.makeKey(rowIdx, colIdx);
                    valueOverrides.put(overrideKey, value);
                    return false;
                } else if (valueOverrides.size() > 0) {
                    valueOverrides.remove(TableUtil.makeKey(rowIdx, colIdx));
                }
            }
        } catch (NumberFormatException e) {
            // Only the type 21 parse throws this.
            if (!StringUtils2.isBlank(value)) {
                valueOverrides.put(TableUtil.makeKey(rowIdx, colIdx), value);
                return false;
            }
        } catch (Exception e) {
        }

        return true;
    }

    /**
     * Handles a changed list cell: the value is validated and, if accepted, sent as an answer with
     * the cell's on-change type.
     */
    @Override
    public void onCellChanged(final int rowIdx, final int colIdx, final String value) {
        try {
            new StringBuilder().append("onScreenValueChange: rowIdx=").
                    append(rowIdx).append(" colIdx=").append(colIdx).
                    append(" value=").append(value);
            byte valueType = screenData.getValueType(rowIdx, colIdx);
            if (validateAndStore(rowIdx, colIdx, value)) {
                short answerTag = screenData.getAnswerKey(rowIdx, colIdx);
                String clientTag = screenData.getClientKey(rowIdx, colIdx);
                byte onChange = screenData.getOnChangeType(rowIdx, colIdx);
                String storedValue;
                // For value type 6 the answer carries the value resolved by resolveDropDownValue
                // instead of the raw text.
                if (valueType == 6) {
                    storedValue = screenData.resolveDropDownValue(rowIdx, colIdx, value);
                } else {
                    storedValue = value;
                }

                // validateAndStore leaves a valid type 21 entry in the map, so the entry is
                // removed here for every type.
                valueOverrides.remove(TableUtil.makeKey(rowIdx, colIdx));

                new StringBuilder().append("fire ScreenValueChange: rowIdx=").append(rowIdx).append(" colIdx=").append(colIdx).append(" value=").append(value);
                AnswerResult result = new AnswerResult(answerTag, clientTag, storedValue);
                screenContext.showDialog(createValueChangeData(onChange, result));
            }
        } catch (PositionException pe) {
            // ignore exception
        }
    }

    /**
     * Ignores the value argument and reads the cell text from the view through
     * TableUtil.readCellValue; only views tagged with a GridPoint are handled, and nothing happens
     * in compact mode.
     */
    @Override
    public void onValueBound(View view, Object value) {
        if (view != null && !compactMode) {
            Object tag = view.getTag();
            if (tag != null && tag instanceof GridPoint) {
                GridPoint point = (GridPoint) tag;
                int rowIdx = point.row;
                int colIdx = point.column;

                try {
                    short answerTag = screenData.getAnswerKey(rowIdx, colIdx);
                    String clientTag = screenData.getClientKey(rowIdx, colIdx);
                    byte onChange = screenData.getOnChangeType(rowIdx, colIdx);
                    String actualValue = TableUtil.readCellValue(screenData, view, rowIdx, colIdx);

                    new StringBuilder().append("onValueChanged: rowIdx=").append(rowIdx).append(" colIdx=").append(colIdx).append(" value=").append(actualValue);

                    if (validateAndStore(rowIdx, colIdx, actualValue)) {
                        AnswerResult result = new AnswerResult(answerTag, clientTag, actualValue);
                        screenContext.showDialog(createValueChangeData(onChange, result));
                        String overrideKey = TableUtil.makeKey(rowIdx, colIdx);

                        // Removed here as well, since validateAndStore keeps a valid type 21 entry
                        // in the map.
                        valueOverrides.remove(overrideKey);
                    }
                } catch (PositionException pe) {
                    // ignore exception
                }
            }
        }
    }

    /**
     * Revalidates every model value of the row, marks rowsChanged so onShow refreshes the list,
     * and rebuilds the detail controls when row edit mode is on.
     */
    @Override
    public void setValue(int rowIdx) {
        new StringBuilder().append("addTableItem(rowIdx=").append(rowIdx).append(")");
        loadRow(rowIdx);
        rowsChanged = true;
        if (rowEditMode)
            loadRowControls(rowIdx);
    }

    /**
     * Returns the first child of the cell's container, or null when no container was found.
     */
    private View findCellView(int rowIdx, int colIdx) {
        ViewGroup originalContainer = findCellContainer(rowIdx, colIdx);

        return originalContainer != null ? originalContainer.getChildAt(0) : null;
    }

    /**
     * Searches the row views currently in the list for a ViewGroup cell tagged with the matching
     * GridPoint; returns null in detail mode, without a table, or when the row is not on screen.
     */
    private ViewGroup findCellContainer(int rowIdx, int colIdx) {
        if (screenData.isDetailMode())
            return null;

        if (table != null) {
            int childCount = table.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View childView = table.getRowAt(j);
                if (childView instanceof SelectableTableRow) {
                    SelectableTableRow row = (SelectableTableRow) childView;
                    int rowChildCount = row.getChildCount();

                    for (int i = 0; i < rowChildCount; i++) {
                        if (row.getChildAt(i) instanceof ViewGroup) {
                            ViewGroup group = (ViewGroup) row.getChildAt(i);
                            Object groupTag = group.getTag();
                            if (groupTag == null || !(groupTag instanceof GridPoint))
                                continue;

                            GridPoint groupPoint = (GridPoint)
                                    groupTag;

                            if (groupPoint.row == rowIdx && groupPoint.column == colIdx)
                                return group;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks the visible row with the given index as selected and all other visible rows as
     * not selected.
     *
     * @return true if the row is fully visible, false otherwise
     */
    final boolean updateRowSelection(int rowIdx) {
        boolean isRowIdxVisible = false;
        int count = table.getChildCount();

        for (int i = 0; i < count; i++) {
            View currentRow = table.getRowAt(i);
            if (currentRow instanceof SelectableTableRow) {
                Integer currentRowIdx = (Integer) currentRow.getTag(R.id.tag_table_row_idx);
                // The row index is kept in the tag (null for the header view).
                if (currentRowIdx != null) {
                    SelectableTableRow selectableRow = (SelectableTableRow) currentRow;
                    Rect globalVisibleRect = new Rect();

                    // The table's drawing rectangle is compared with the row's top and bottom; the
                    // comparisons are strict, so a row touching an edge counts as not fully
                    // visible. Example: rectangle top 0 and bottom 500 with a row at top 0 and
                    // height 50 gives 0 < 0, which is false.
                    table.getDrawingRect(globalVisibleRect);

                    float topEdge = selectableRow.getTop();
                    float bottomEdge = topEdge + selectableRow.getHeight();

                    boolean hasToBeSelected = (currentRowIdx == rowIdx);

                    if (hasToBeSelected && !selectableRow.isSelected()) {
                        ((SelectableTableRow) currentRow).setSelectedState(true);
                    } else if (!hasToBeSelected && selectableRow.isSelected()) {
                        ((SelectableTableRow) currentRow).setSelectedState(false);
                    }

                    if (globalVisibleRect.top < topEdge &&
                            globalVisibleRect.bottom > bottomEdge) {
                        if (!isRowIdxVisible && hasToBeSelected) {
                            isRowIdxVisible = true;
                        }
                    }
                }
            }
        }

        return isRowIdxVisible;
    }
    
    /**
     * One model cell changed: its value is revalidated, then its view is updated in place when
     * that is needed.
     */
    @Override
    public void setIndexRange(int rowIdx, int colIdx) {
        new StringBuilder().append("updateTableItem(rowIdx=").append(rowIdx).append(", colIdx=").append(colIdx).append(")");

        try {
            String value = screenData.getValue(rowIdx, colIdx);
            validateAndStore(rowIdx, colIdx, value);
        } catch (PositionException e) {
        }

        // While rowsChanged is set, the adapter refresh in onShow redraws all rows, so
        // single cells are not patched. In row edit mode only the row on screen is updated.
        if (!rowEditMode && !rowsChanged) {
            ViewGroup container = findCellContainer(rowIdx, colIdx);
            TableUtil.updateCellContent(container, screenData,
                    rowIdx, colIdx, screenInfo);
        } else if (rowEditMode) {
            // In row edit mode only a change in the selected row has a view on screen to update.
            if (rowIdx == screenData.getSelectedRowIdx()) {
                MultiTextItem mti = findCellItem(rowIdx, colIdx);
                TableUtil.updateItemContent(mti, screenData,
                        rowIdx, colIdx, screenInfo, screenState);
            }
        }
    }
    
    /**
     * In list mode finds the on-screen row view and recolours it from the navigator's visibility
     * and colour at that row's position; nothing happens when the row is off screen or in row edit
     * mode.
     */
    @Override public void setEnabled(int rowIdx) {
        if (!rowEditMode) {
        	SelectableTableRow row = null;
            SearchFilter navigator = screenData.getNavigator();
            if (table != null) {
            	int numChildren = table.getChildCount();

            	for (int i = 0; i < numChildren; i++) {
                    View currentRow = table.getRowAt(i);
                    if (currentRow instanceof SelectableTableRow) {
                        SelectableTableRow selectableRow = (SelectableTableRow) currentRow;
                        Integer currentRowIdx = (Integer) selectableRow.getTag(R.id.tag_table_row_idx);
                        if (currentRowIdx != null && currentRowIdx == rowIdx) {
                            row = selectableRow;
                            break;
                        }
                    }
                }
            }
            
            if (row != null) {
                int pos = navigator.indexOf(rowIdx);
                row.setColors(navigator.isVisible(pos),
                        navigator.getColorId(pos));
            }
        }
    }

    /**
     * Matches a detail item by the GridPoint in its tag; returns null when no item matches.
     */
    private MultiTextItem findCellItem(int rowIdx, int colIdx) {
        for (int i = 0, length = cells.length; i < length; i++) {
            MultiTextItem mti = cells[i];
            Object objectTag = mti.getTag();

            if (objectTag != null && objectTag instanceof GridPoint) {
                GridPoint tag = (GridPoint) objectTag;

                if (tag.row == rowIdx && tag.column == colIdx)
                    return mti;
            }
        }

        return null;
    }

    /**
     * Drops every column's override text for the row and clears the selection when it was this
     * row; rowsChanged makes onShow refresh the list.
     */
    @Override
    public void setIndex(int rowIdx) {
        for (int i = 0; i < columnCount; i++) {
            String overrideKey = TableUtil.makeKey(rowIdx, i);
            valueOverrides.remove(overrideKey);
        }

        if (selectedRowIdx == rowIdx) {
            selectedRowIdx = -1;
            updateSwitchViewButtonState(false);
        }

        rowsChanged = true;
    }

    /**
     * Focuses the search field of a column only while search fields are visible; the keyboard is
     * shown only for a SearchEditText.
     */
    @Override
    public void select(int colIdx) {
        if (table.headerVisibility.searchFieldsVisible) {
            table.cellViews[colIdx].requestFocus();
            if (table.cellViews[colIdx] instanceof SearchEditText) {
                KeyboardUtils.showKeyboard(table.cellViews[colIdx]);
            }
        }
    }

    @Override
    public void setIndexValue(int rowIdx, int colIdx) {
        new StringBuilder().append("focusItem rowIdx=").append(rowIdx).append(", colIdx=").append(colIdx);
        // In list mode the row is selected and scrolled to first, so a cell that has no view yet
        // can appear during the next layout pass.
        if (!rowEditMode) {
            View view = findCellView(rowIdx, colIdx);
            setVisible(rowIdx);
            if (view == null) {
                // The cell is not laid out yet; focus it in onGlobalLayout().
                pendingFocusCell = new IntPair(rowIdx, colIdx);
            } else if (!view.isFocused()) {
                view.requestFocus();
                KeyboardUtils.showKeyboard(view);
            }
        } else {
            // In detail mode the matching item is found by its GridPoint tag and its value view is
            // focused if it is not already.
            for (int i = 0, length = cells.length; i < length; i++) {
                MultiTextItem mti = cells[i];
                if (mti != null) {
                    GridPoint tag = (GridPoint) mti.getTag();
                    View valueView = mti.getValueView();
                    if (tag != null && tag.row == rowIdx && tag.column == colIdx && !valueView.isFocused()) {
                        valueView.requestFocus();
                        KeyboardUtils.showKeyboard(valueView);
                    }
                }
            }
        }
    }

    @Override
    public void setFlag(int rowIdx) {
        // createTable scrolls to anchorRowIdx and clears it; the reload itself runs later in
        // ReloadRunnable.
        anchorRowIdx = rowIdx;
        post(new ReloadRunnable(this));
    }

    @Override
    public void clear() {
        // In list mode every on-screen row that carries a row index tag is deselected, and the
        // switch button is disabled.
        if (!screenData.isDetailMode()) {
            updateSwitchViewButtonState(false);
            selectedRowIdx = -1;
            int numChildren = table.getChildCount();
            for (int i = 0; i < numChildren; i++) {
                View currentRow = table.getRowAt(i);

                if (currentRow instanceof SelectableTableRow) {
                    SelectableTableRow selectableRow = (SelectableTableRow) currentRow;
                    Integer currentRowIdx = (Integer)
                            selectableRow.getTag(R.id.tag_table_row_idx);
                    if (currentRowIdx != null) {
                        (selectableRow).
                        setSelectedState(false);
                    }
                }
            }
        }
    }

    @Override
    public void setVisible(int rowIdx) {
        new StringBuilder().append("TABLEUPDATE: selectAndScrollToRow(").append(rowIdx).append(")");
        // In list mode the row is selected among the on-screen rows; when it is not fully visible,
        // CloseRunnable is posted at once and ShowPositionRunnable after 200 ms. In detail mode
        // the controls are rebuilt instead.
        if (!rowEditMode) {
            this.selectedRowIdx = rowIdx;
            if (table != null && !updateRowSelection(rowIdx)) {
                post(new CloseRunnable(this));
                postDelayed(new ShowPositionRunnable(this, rowIdx), 200);
            }
            updateSwitchViewButtonState(true);
        } else {
            this.selectedRowIdx = rowIdx;
            reloadRows();
        }
    }
    
    /**
     * Switches to detail mode: the search row, header row and table are removed, the layout
     * listener detached, the adapter cleared and table set to null, then the scroll view is added.
     * rowEditMode is read from screenData, so screenData must already be in detail mode, and
     * reloadRows builds the row that screenData reports as selected.
     */
    @Override
    public void setSelected(int rowIdx) {
        if (table != null) {
            container.removeView(table.getHeaderTableRow());
            container.removeView(table.getSearchTableRow());
            container.removeView(table);
            ViewUtils.removeOnGlobalLayoutListener(table.getViewTreeObserver(), this);
            table.clearAdapter();
            table = null;
        }

        container.addView(scrollView);
        rowEditMode = screenData.isDetailMode();
        this.selectedRowIdx = rowIdx;

        updateSwitchViewButtonState(true);

        // The action button is disabled while the detail mode is shown and enabled again by hide.
        if (hasActionButton)
            footerView.setActionButtonEnabled(false);

        reloadRows();
    }

    /**
     * Switches back to list mode: the scroll view is removed, a new table is built and resized,
     * and its selected row is focused; rowEditMode is again read from screenData.
     */
    @Override
    public void hide() {
        rowEditMode = screenData.isDetailMode();
        container.removeView(scrollView);

        updateSwitchViewButtonState(screenData.getSelectedRowIdx() >= 0);

        if (hasActionButton)
            footerView.setActionButtonEnabled(true);

        createTable();
        reloadRows();

        if (table != null)
            table.focusSelectedRow();
    }

    /**
     * In list mode rebinds every column header that is not a special column; the largest shade
     * among columns with a positive weight, passed through ViewStyler, gives the one text height
     * shared by all headers. In row edit mode each column of the selected row is refreshed through
     * setIndexRange.
     */
    @Override public void reload() {
        if (!rowEditMode) {
            TableListView listView = table;
            ArrayList<Byte> fontSizes = new ArrayList<>();
            for (int i = 0; i < listView.columnCount; i++) {
                if (listView.columnWeights[i] > 0) {
                    fontSizes.add(listView.tableModel.getColumnTitleColor(i).shade);
                }
            }
            int textHeight = ViewStyler.getColorForStyle(ViewStyler.getMaxValue(fontSizes));
            for (int i = 0; i < listView.columnCount; i++) {
                if (!listView.isSpecialColumn(i)) {
                    Color2 style = listView.tableModel.getColumnTitleColor(i);
                    byte alignment = listView.tableModel.getColumnAlignment(i);
                    String title = listView.tableModel.getColumnTitle(i);
                    boolean sortable = listView.tableModel.isColumnSortable(i);
                    boolean sortOrder = listView.tableModel.getNavigator().isEnabled(i);
                    boolean sorted = listView.tableModel.getNavigator().isActive(i);
                    listView.columnHeaders[i].bind(listView.tableModel.getColorScheme(),
                            listView.tableModel.getValueProvider(), style, alignment, sortable, sorted,
                            sortOrder, title, i, textHeight, false);
                }
            }
        } else {
        	for (int i = 0; i < columnCount; i++)
                setIndexRange(selectedRowIdx, i);
        }
    }

    /**
     * A click on a column header sorts by that column; a second click on the same column reverses
     * the order.
     */
    @Override
    public void sortByColumn(int colIdx) {
        screenData.getNavigator().select(colIdx, null, false);
        onSortChanged();
    }

    /**
     * Keeps the switch button enabled only if the selected row is still among the navigator's
     * rows; for example, selected row 7 with rowIndex 3, 7 is found. Then the header sort marks
     * are updated, the list refreshed and the selected row focused again.
     */
    public void onSortChanged() {
        int rowIdx = screenData.getSelectedRowIdx();

        boolean found = false;
        if (rowIdx != -1 && screenData.getNavigator().getRowCount() > 0) {
            for(int i = 0; i < screenData.getNavigator().getRowCount(); i++) {
                if (rowIdx == screenData.getNavigator().rowIndex[i]) {
                    found = true;
                    break;
                }
            }
        }

        updateSwitchViewButtonState(found);

        if (table.headerVisibility.columnHeadersVisible) {
        	for (int i = 0, length = table.columnHeaders.length; i < length; i++) {
                TableColumnHeader header = table.columnHeaders[i];
                header.setSorted(table.tableModel.getNavigator().isActive(i));
                header.setSortOrder(table.tableModel.getNavigator().isEnabled(i));
            }
        }

        table.adapter.a.a();
        table.requestLayout();
        table.focusSelectedRow();
    }

    @Override
    public void close() {
        System.out.println("ReloadTableFully");
    	
    	// Resizes the table with the current horizontal value and the second argument set to true.
    	table.resize(displayState.horizontal, true);
    }
    
    @Override
    public void setItems(String[] items) {
        // Item i goes to the search field at cellViews[i] when that view is an EditText; null
        // items are skipped, and the whole array then runs as a search.
        if (items != null) {
            if (table.cellViews != null) {
                for (int i = 0; i < items.length; i++) {
                    if (items[i] != null && table.cellViews[i] != null &&
                            table.cellViews[i] instanceof EditText)
                        ((EditText) table.cellViews[i]).setText(items[i]);
                }
            }

            onSearch(items);
        }
    }

    /**
     * Stores the rejected text for the tagged cell, so a rebuilt detail row shows it and isValid
     * checks it.
     */
    @Override
    public void onInvalidEntry(View view, String value) {
        Object tag = view.getTag();

        if (tag != null && tag instanceof GridPoint) {
            GridPoint point = (GridPoint) tag;
            String overrideKey = TableUtil.makeKey(point.row, point.column);

            valueOverrides.put(overrideKey, value);
        }
    }

    /**
     * Accepted text is also stored in valueOverrides; isValid checks it again like any other
     * entry.
     */
    @Override
    public void onValidEntry(View view, String value) {
        Object tag = view.getTag();

        if (tag != null && tag instanceof GridPoint) {
            new StringBuilder().append("onValidEntry view=").append(view);
            GridPoint point = (GridPoint) tag;
            String overrideKey = TableUtil.makeKey(point.row, point.column);
            valueOverrides.put(overrideKey, value);
        }
    }

    /**
     * Runs after each layout pass; in list mode a pending cell is focused once its view exists,
     * for a TableEditText2 through its stepper field. The pending cell is cleared only when the
     * view was found, so it is retried on later layouts.
     */
    @Override
    public void onGlobalLayout() {
        if (pendingFocusCell != null && !rowEditMode) {
            try {
                int rowIdx = pendingFocusCell.first;
                int colIdx = pendingFocusCell.second;

                View view = findCellView(rowIdx, colIdx);
                if (view != null) {
                    if (view instanceof AutoSuggestEditText2 && !view.isFocused()) {
                        view.requestFocus();
                        KeyboardUtils.showKeyboard(view);
                    } else if (view instanceof TableEditText2) {
                        TableEditText2 tableEditText = (TableEditText2) view;
                        TextItemEditText etv = tableEditText.getStepperEditText();
                        if (etv != null && !etv.isFocused()) {
                            etv.requestFocus();
                            KeyboardUtils.showKeyboard(etv);
                        }
                    }

                    new StringBuilder().append("found view at rowIdx=").append(rowIdx).append(", colIdx=").append(colIdx);
                    pendingFocusCell = null;
                }
            } catch (Exception e) {
                Log.e("TableScreenView", "Exception in getViewTreeObserver: " +
                        e.toString());
            }
        }
    }

    @Override public void onRefresh2() { }

    /**
     * In row edit mode moves the focus to the first focusable column after selectedView, skipping
     * type 20 and cells whose type cannot be read. The keyboard stays for the types listed below
     * and is hidden for any other type. When no next field is found, or selectedView is not one of
     * the cells, the focus is cleared and the keyboard hidden.
     */
    @Override public void onViewBound(View selectedView) {
        try {
            if (rowEditMode) {
                final int numberOfColumns = cells.length;
                int nextTarget = -1;

                for (int i = 0; i < numberOfColumns; i++) {
                    View cellValueView = cells[i].getValueView();

                    if (!cellValueView.equals(selectedView))
                        continue;

                    if (i + 1 < numberOfColumns) {
                        for (int j = i + 1; j < numberOfColumns; j++) {
                            View nextView = cells[j].getValueView();

                            try {
                                // Skip switches and views that cannot take the focus.
                                if (!nextView.isFocusable() || screenData.getValueType(selectedRowIdx, j) == 20)
                                    continue;
                            } catch (PositionException pe) {
                                continue; // Cannot check on this value.
                            }

                            nextView.requestFocus();
                            nextTarget = j;
                            break;
                        }
                    } else {
                        // On the last column nothing follows, so the selected view loses the focus
                        // here and the code below hides the keyboard.
                        selectedView.clearFocus(); // Make sure something loses the focus.
                    }
                    break;
                }

                if (nextTarget != -1) {
                    try {
                        byte valueType = screenData.getValueType(selectedRowIdx, nextTarget);
                        switch (valueType) {
                            case 0:
                            case 1:
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 7:
                            case 17:
                            case 21:
                            case 23:
                            case 24:
                            case 35:
                                return;
                            default:
                                KeyboardUtils.hideKeyboardFor(selectedView);
                                return;
                        }
                    } catch (PositionException pe) {
                        return;
                    }
                }

                selectedView.clearFocus();
                KeyboardUtils.hideKeyboardFor(selectedView);
            }
        } catch (Exception e) {
            Log.e("TableScreenView", "Exception: " +
                    e.toString());
        }
    }

    @Override
    public void onClear() { }

    /**
     * DONE on an EditText, set on the last editable detail field by loadRowControls, hides the
     * keyboard and clears the focus; any other action is handed to KeyboardUtils.focusNextField.
     */
    @Override
    public boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        if (v != null && v instanceof EditText && actionId == EditorInfo.IME_ACTION_DONE) {
            KeyboardUtils.hideKeyboardFor(v);
            v.clearFocus();
            return true;
        } else {
            return KeyboardUtils.focusNextField(v, actionId);
        }
    }

    /**
     * Collects the secondary key of each option of the cell for InputValidator; returns null when
     * reading the options throws.
     */
    private static String[] getRowValues(int rowIdx, int colIdx, DataReader screenData) {
        String[] rowValues = null;
        try {
            LabelItem[] focusItems = screenData.getOptions(rowIdx, colIdx);

            rowValues = new String[focusItems.length];

            for (int i = 0; i < focusItems.length; i++)
                rowValues[i] = focusItems[i].secondaryKey;
        } catch (Exception e) { /* ignore exception */ }
        return rowValues;
    }

	/**
	 * Icon button clicks go through onClick, so the previous and next icons share one path with
	 * their text labels.
	 */
	@Override
	public void onIconButtonClick(IconButton iconButton) {
		onClick(iconButton);
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // After a configuration change the selected row of the list is focused again.
        if (table != null)
            table.focusSelectedRow();
    }
}
