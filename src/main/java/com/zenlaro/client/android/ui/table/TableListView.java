/*
 * Displays a table's rows in a vertically scrolling RecyclerView, along with a header row of
 * sortable column titles and a search row of per-column filter fields, both built here and handed
 * out through getters. The constructor reads column count, colors and per-column weights from the
 * DataReader, builds both rows with buildColumns, then attaches a TableAdapter that renders the
 * data rows and calls back into this view for clicks, long clicks, value changes and text
 * validation. The selected row lives in the DataReader's selected row index; this view toggles
 * SelectableTableRow highlight state and reports changes to the TableActionListener. Typed cell
 * edits are queued in pendingValueChanges and passed on when focus or clicks move to another
 * column or row. resize rebuilds the columns and the adapter, then scrolls back to the saved
 * position.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.picker.DateTimeEditText;
import com.zenlaro.client.android.ui.commons.dropdown.ChoiceEditText;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.commons.edittext.TableAutoSuggestEditText;
import com.zenlaro.client.android.ui.table.widget.TableEditText;
import com.zenlaro.client.android.ui.table.widget.TableEditText2;
import com.zenlaro.client.android.ui.table.widget.input.DateFilterField;
import com.zenlaro.client.android.ui.table.widget.input.DropDownFilterField;
import com.zenlaro.client.android.ui.table.widget.input.OptionTextField;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import com.zenlaro.client.android.ui.table.widget.input.SearchFocusListener;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Table list view created using a recycler view, that displays a table
 * field content.
 *
 */
public class TableListView extends RecyclerView
        implements View.OnClickListener, View.OnLongClickListener, TextScorer,
                   ValueCallback3, SortListener, TableCellCallback, SearchFocusListener {

    /**
     * Log tag used when a column fails to initialize in buildColumns.
     */
    static final String TAG = TableListView.class.getSimpleName();

    /**
     * Holds the searchFieldsVisible and columnHeadersVisible flags that buildColumns applies to
     * the search row and the header row.
     */
    public final TableOptions headerVisibility;
    /**
     * Search-row filter view per column index, set only by a full buildColumns pass; entries stay
     * null for type-32 columns and can stay null for a column whose setup threw PositionException.
     */
    public final View[] cellViews;
    /**
     * Header per column index, filled under the same conditions as cellViews; the header row shows
     * only non-null entries with a positive weight.
     */
    public final TableColumnHeader[] columnHeaders;
    /**
     * Receives selection, sort, search, cell-change and entry-validity notifications from this
     * view.
     */
    public final TableActionListener eventListener;
    public final DataReader tableModel;
    public final int columnCount;
    /**
     * Cell edits queued by onValueBound instead of being sent at once; only the last entry is ever
     * read (by onCellClick and commitPendingValues), and each of them clears the whole list after
     * using it.
     */
    final List<ColumnInfo> pendingValueChanges = new ArrayList<>();
    /**
     * Per-column layout weights from DataReader.scoreText; a weight of 0 keeps the column out of
     * both rows and out of the header tint calculation.
     */
    public int[] columnWeights;
    public TableAdapter adapter;
    /**
     * Last list position scrolled to, or the first visible position after an a(int) call; -1 until
     * one of these happens, and resize and configuration changes scroll back to it.
     */
    public int scrollPosition = -1;
    /**
     * Row or cell view last used to select a row in editable mode; resize checks it for an open
     * auto-suggest edit, and onCellClick's non-touch check treats non-null as an existing
     * selection.
     */
    View selectedListItemView;
    private final ErrorHandler dataModel;
    private final ControlCallback controlCallback;
    final Hashtable<String, String> fieldLabels;
    /**
     * When true, clicks only highlight rows the model maps to an array row, long clicks are
     * ignored, and no ScreenListener is passed to cells or the adapter.
     */
    private final boolean readOnly;
    private final ScreenListener screenListener;
    private final ColorScheme colorScheme;

    private final ValueProvider valueProvider;
    /**
     * Two 6dp insets in pixels, subtracted from availableWidth to get columnsWidth.
     */
    private final int horizontalPadding;
    private final int dividerWidth;
    private final int cellMargin;

    private final TableRow headerRow;
    private final TableRow searchRow;
    private final ValueCallback3 suggestionListener;

    private int availableWidth;
    /**
     * availableWidth minus horizontalPadding; the width handed to scoreText when computing
     * columnWeights.
     */
    private int columnsWidth;
    private LinearLayoutManager layoutManager;
    private boolean editable;


    /**
     * Reads colors, value provider and column count from tableModel, sizes the per-column arrays,
     * computes weights, builds the header and search rows, then attaches the adapter and scrolls
     * to the model's selected row. The order matters: columnWeights must exist before buildColumns
     * indexes it, and the adapter must be set before focusSelectedRow, because
     * scrollToListPosition writes adapter.selectedIndex.
     */
    public TableListView(final Context context, final boolean editable, final DataReader tableModel,
                  final int availableWidth, final TableOptions tableOptions,
                  final TableActionListener actionListener, final ErrorHandler dataModel,
                  final boolean readOnly, final ScreenListener screenListener,
                  final Hashtable<String, String> fieldLabels,
                  final ValueCallback3 suggestionListener, final ControlCallback controlCallback) {

        // The VerticalRecyclerView style is applied by wrapping the context before the base view
        // is built.
        super(new ContextThemeWrapper(context, R.style.VerticalRecyclerView));
        this.dataModel = dataModel;
        this.suggestionListener = suggestionListener;
        this.controlCallback = controlCallback;
        this.fieldLabels = fieldLabels;
        this.readOnly = readOnly;
        this.editable = editable;
        // A read-only table keeps no ScreenListener, so null is what buildColumns and the adapter
        // receive.
        this.screenListener = this.readOnly ? null : screenListener;

        this.tableModel = tableModel;
        this.colorScheme = this.tableModel.getColorScheme();
        this.valueProvider = this.tableModel.getValueProvider();

        this.columnCount = this.tableModel.getColumnCount();

        // Each 6dp inset is truncated to whole pixels separately; e.g. if dpToPx returns 12 for
        // 6dp, 24px is reserved and an availableWidth of 1000 leaves a columnsWidth of 976.
        this.horizontalPadding =
                (int) DisplayUtils.dpToPx(6.0F) + (int) DisplayUtils.dpToPx(6.0F);
        this.availableWidth = availableWidth;
        this.columnsWidth = this.availableWidth - this.horizontalPadding;
        this.headerVisibility = tableOptions;

        this.dividerWidth = (int) DisplayUtils.dpToPx(1.0F);
        // Rounded, whereas the other sizes are truncated by the int cast; e.g. 12.5px becomes 13
        // here.
        this.cellMargin = Math.round(DisplayUtils.dpToPx(5.0F));

        this.cellViews = new View[this.columnCount];
        this.columnHeaders = new TableColumnHeader[this.columnCount];

        // Shared by the header and search rows: full width, content height, with a stroke-width
        // margin above and below.
        TableRow.LayoutParams childParams =
                new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        childParams.topMargin = Dimens.strokeWidth;
        childParams.bottomMargin = Dimens.strokeWidth;

        // set the header row
        this.headerRow = new TableRow(getContext());
        this.headerRow.setLayoutParams(childParams);
        this.headerRow.setPadding(0, Dimens.strokeWidth, 0, Dimens.strokeWidth);
        this.headerRow.setBackgroundColor(this.colorScheme.getHeaderBackgroundColor());

        this.searchRow = new TableRow(getContext());
        this.searchRow.setLayoutParams(childParams);

        this.eventListener = actionListener;

        // Must precede buildColumns, which reads columnWeights for every column; this view's
        // score() is supplied as the TextScorer.
        this.columnWeights = this.tableModel.scoreText(this.columnsWidth, this.cellMargin, this);

        buildColumns(false);

        // activate fading edges
        this.setFadingEdgeLength(12);
        this.setVerticalFadingEdgeEnabled(true);

        // disable focus on ListView
        this.setFocusableInTouchMode(false);
        this.setFocusable(false);

        // vertical list
        this.layoutManager = new LinearLayoutManager();
        this.setLayoutManager(this.layoutManager);

        // The list itself is not focusable, so focus goes to the rows and their edit fields.
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);

        // create adapter
        this.adapter =
                new TableAdapter(getContext(), this.editable, this.tableModel, this, this.columnWeights,
                        this.colorScheme, this.dataModel, this.screenListener,
                        this.fieldLabels, this.suggestionListener, this.controlCallback);
        this.setAdapter(this.adapter);

        // Brings the model's selected row into view once the adapter exists.
        this.focusSelectedRow();

    }

    public int[] getColumnWeights() {

        return this.columnWeights;
    }

    public View getCurrentSelectedListItemView() {
        return this.selectedListItemView;
    }

    public TableRow getHeaderTableRow() {
        return this.headerRow;
    }

    public TableRow getSearchTableRow() {
        return this.searchRow;
    }

    public void setTableHeadersVisibility(final boolean isVisible) {
        this.headerRow.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }


    /**
     * Rebuilds the table for a new width or font size. The adapter is detached first, weights are
     * recomputed only when the width or font actually changed, buildColumns(true) reuses the
     * existing header and search views with fresh layout params, and a new adapter is attached
     * before scrolling back to the saved position.
     */
    public final void resize(final int newWidth, final boolean didFontSizeChange) {

        // commit and destroy all edit fields
        if ((this.selectedListItemView != null)
                && !(this.selectedListItemView instanceof SelectableTableRow)) {
            // An auto-suggest field holding the selection gets validate2(false) before its rows
            // are discarded.
            if (this.selectedListItemView instanceof AutoSuggestEditText2) {
                ((AutoSuggestEditText2) this.selectedListItemView).validate2(false);
            }
        }

        this.setAdapter(null);
        // With unchanged width and font the previous weights are kept; e.g. a rebuild at the same
        // 1000px width skips scoreText.
        if ((newWidth != this.availableWidth) || didFontSizeChange) {
            this.availableWidth = newWidth;
            this.columnsWidth = this.availableWidth - this.horizontalPadding;
            this.columnWeights = this.tableModel.scoreText(this.columnsWidth, this.cellMargin, this);
        }
        buildColumns(true);
        this.invalidate();

        this.adapter =
                new TableAdapter(getContext(), this.editable, this.tableModel, this, this.columnWeights,
                        this.colorScheme, this.dataModel, this.screenListener,
                        this.fieldLabels, this.suggestionListener, this.controlCallback);
        this.setAdapter(this.adapter);

        this.focusSelectedRow();
        // Runs after focusSelectedRow, so the saved scroll position is the last one applied; it is
        // still -1 if nothing was saved yet.
        this.scrollToListPosition(this.scrollPosition);

    }

    /**
     * Maps the model's selected row index to a list position through the navigator and scrolls
     * there; a negative selected index means no row is selected and nothing is done.
     */
    public final void focusSelectedRow() {
        // An indexOf result of -1 means there is no list position to scroll to, so nothing
        // happens.
        if (this.tableModel.getSelectedRowIdx() >= 0) {
            int dataIndex =
                    this.tableModel.getNavigator()
                            .indexOf(this.tableModel.getSelectedRowIdx());
            if (dataIndex != -1) {
                this.scrollToListPosition(dataIndex);
            }

        }

    }

    /**
     * Column type 32 makes buildColumns skip the column entirely, so it gets neither a filter
     * field nor a header.
     */
    public final boolean isSpecialColumn(final int columnIndex) {

        return this.tableModel.getColumnType(
                columnIndex) == 32;
    }

    /**
     * Fills the search row with one filter view and the header row with one TableColumnHeader per
     * column, skipping type-32 columns and columns of weight 0. With layoutOnly false the views
     * are first created from the model; with true the existing cellViews and columnHeaders only
     * get new weight-based layout params, so a full build must have run before. Both rows are
     * emptied first so a rebuild does not add views twice.
     */
    private void buildColumns(final boolean layoutOnly) {

        this.searchRow.removeAllViewsInLayout();
        this.headerRow.removeAllViewsInLayout();

        // Shade of each visible column's title color; ViewStyler.getMaxValue picks one of them,
        // giving a single label tint shared by all headers.
        ArrayList<Byte> columnStyles = new ArrayList<>();

        for (int i = 0; i < this.columnCount; i++) {
            if (this.columnWeights[i] > 0) {
                columnStyles.add(this.tableModel.getColumnTitleColor(i).shade);
            }
        }
        int labelTint = ViewStyler.getColorForStyle(ViewStyler.getMaxValue(columnStyles));

        //Column setup and sizes
        for (int colIdx = 0; colIdx < this.columnCount; ++colIdx) {
            if (!this.isSpecialColumn(colIdx)) {
                try {

                    Color2 color2;
                    byte alignment;
                    byte style;
                    LabelItem[] list;
                    View view;
                    TableRow.LayoutParams rowLayoutParams;

                    // creates the values cell
                    if (!layoutOnly) {

                        alignment = this.tableModel.getColumnAlignment(
                                colIdx);
                        list = this.tableModel.getHeaderLabelItems(colIdx);
                        style = this.tableModel.getColumnType(
                                colIdx);
                        color2 = this.tableModel.getShadowColor();
                        if (this.tableModel.isColumnEnabled(colIdx)) {
                            view =
                                    TableUtil.createEditCell(getContext(), this.tableModel.getColumnTitle(colIdx),
                                            this.tableModel.getShadowColor(),
                                            this.tableModel.getColumnTitleStyle(
                                                    colIdx),
                                            this.tableModel.getNavigator()
                                                    .getSearchTerms()[colIdx], color2, alignment,
                                            style, list, this.colorScheme,
                                            this.valueProvider, this.dataModel, this.screenListener,
                                            this.tableModel.getColumnFormat(
                                                    colIdx), this.tableModel.getFillPaint(),
                                            this.tableModel
                                                    .getStrokePaint(), this.tableModel.getLineColor(),
                                            this.tableModel.getBorderColor());

                            // Each of these filter types reports value changes and focus back to
                            // this view as ValueCallback3 and SearchFocusListener; other view
                            // types get no listeners.
                            if (view instanceof SearchEditText) {
                                ((SearchEditText) view).setValueChangeListener(this);
                                ((SearchEditText) view).setSearchFieldFocusListener(this);
                            } else if (view instanceof DropDownFilterField) {
                                ((DropDownFilterField) view).setValueChangeListener(this);
                                ((DropDownFilterField) view).setSearchFieldFocusListener(this);
                            } else if (view instanceof OptionTextField) {
                                ((OptionTextField) view).setValueChangeListener(this);
                                ((OptionTextField) view).setSearchFieldFocusListener(this);
                            } else if (view instanceof DateFilterField) {
                                ((DateFilterField) view).setValueChangeListener(this);
                                ((DateFilterField) view).setSearchFieldFocusListener(this);
                            }
                        } else {
                            view = new LinearLayout(this.getContext());
                        }
                        view.setTag(colIdx);

                        // A column the model marks as focused takes focus and opens the soft
                        // keyboard unless it already has focus.
                        if (this.tableModel.isColumnFocused(colIdx) && !view.isFocused()) {
                            view.requestFocus();
                            KeyboardUtils.showKeyboard(view);

                        }

                        this.cellViews[colIdx] = view;
                    }

                    // creates the values cell layout
                    rowLayoutParams =
                            new TableRow.LayoutParams(0,
                                    LayoutParams.MATCH_PARENT, this.columnWeights[colIdx]);
                    rowLayoutParams.setMargins(Dimens.strokeWidth, Dimens.strokeWidth, Dimens.strokeWidth, 0);
                    if (this.cellViews[colIdx] != null) {
                        this.cellViews[colIdx].setLayoutParams(rowLayoutParams);
                        // A new TableFocusListener is attached on every build, replacing any
                        // earlier one.
                        this.cellViews[colIdx].setOnFocusChangeListener(new TableFocusListener(this));
                    }

                    // Weight-0 columns keep their view but stay out of the row.
                    if (this.cellViews[colIdx] != null && this.columnWeights[colIdx] > 0) {
                        this.searchRow.addView(this.cellViews[colIdx]);
                    }

                    // Header sort state comes from the navigator: isActive decides whether a sort
                    // icon shows and isEnabled the ascending direction.
                    if (!layoutOnly) {
                        // create the column headers
                        Color2 style2 = this.tableModel.getColumnTitleColor(colIdx);
                        byte textStyle = this.tableModel.getColumnTitleStyle(
                                colIdx);
                        String columnName = this.tableModel.getColumnTitle(colIdx);
                        boolean canSort = this.tableModel.isColumnSortable(colIdx);
                        boolean hasSortIcon = this.tableModel.getNavigator().isActive(colIdx);
                        boolean sortAscending =
                                this.tableModel.getNavigator().isEnabled(colIdx);

                        // Inflated without a parent, so the layout params are set explicitly
                        // below.
                        TableColumnHeader tableColumnHeader =
                                (TableColumnHeader) LayoutInflater.from(this.getContext())
                                        .inflate(R.layout.table_column_header, null);
                        tableColumnHeader.bind(this.tableModel.getColorScheme(),
                                this.tableModel.getValueProvider(), style2,
                                textStyle, canSort, sortAscending, hasSortIcon, columnName, colIdx,
                                labelTint, false);
                        tableColumnHeader.addSortListener(this);

                        this.columnHeaders[colIdx] = tableColumnHeader;
                    }

                    // Same weight as the search cell so headers and filters line up, but with a
                    // bottom margin as well.
                    TableRow.LayoutParams tableHeaderLayoutParams =
                            new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT,
                                    this.columnWeights[colIdx]);
                    tableHeaderLayoutParams.setMargins(Dimens.strokeWidth, Dimens.strokeWidth,
                            Dimens.strokeWidth, Dimens.strokeWidth);
                    if (this.columnHeaders[colIdx] != null) {
                        this.columnHeaders[colIdx].setLayoutParams(tableHeaderLayoutParams);
                    }


                    if (this.columnHeaders[colIdx] != null && this.columnWeights[colIdx] > 0) {
                        this.headerRow.addView(this.columnHeaders[colIdx]);
                    }

                } catch (PositionException e) {
                    Log.e(TAG, "Error initializing Table header. Table cell (" + e.describe()
                            + ") is not initialized.");

                }
            }
        }

        // Visibility is reapplied on every build; the header row also needs the model to enable
        // column headers.
        this.searchRow.setVisibility(this.headerVisibility.searchFieldsVisible ? View.VISIBLE : View.GONE);
        this.headerRow.setVisibility(this.tableModel.isColumnHeaderEnabled() && this.headerVisibility.columnHeadersVisible
                ? View.VISIBLE
                : View.GONE);
    }

    /**
     * Reads the model's current selection before the listener acts: a different row, or a forced
     * isNewSelection, gives selectRow, otherwise reselectRow. E.g. with row 4 selected, a
     * read-only click on row 4 (isNewSelection false) gives reselectRow(4).
     */
    private void notifyRowSelected(final int newRowIndex, final boolean isNewSelection) {
        int oldRowSelectionIdx = this.tableModel.getSelectedRowIdx();

        Log.i("TABLEUPDATE", "TableListView: oldRowSelectionIdx = " + oldRowSelectionIdx
                + "  newRowSelectionIdx = " + newRowIndex);
        if (oldRowSelectionIdx != newRowIndex || isNewSelection) { // selection changed?
            this.eventListener.selectRow(newRowIndex);
        } else {
            this.eventListener.reselectRow(newRowIndex);

        }

    }

    /**
     * Handles taps on whole rows and on cells. Read-only: a row is highlighted and reported only
     * if the model maps it to an array row. Editable: the keyboard closes, the row takes focus,
     * the list scrolls when the row is the last attached child but not the table's last row, the
     * old highlight is cleared and the row is reported as a new selection. Cell taps go to
     * onCellClick.
     */
    @Override
    public void onClick(final View v) {

        if (v != null) {
            if (v instanceof SelectableTableRow) {
                SelectableTableRow matchingRow = (SelectableTableRow) v;
                // Every SelectableTableRow must carry its model row index under tag_table_row_idx.
                int rowIdx = (Integer) matchingRow.getTag(R.id.tag_table_row_idx);
                if (this.readOnly) {
                    int arrayRowIdx = this.tableModel.getArrayRowIndex(rowIdx);
                    if (arrayRowIdx != -1) {
                        matchingRow.setSelectedState(true);
                        this.notifyRowSelected(rowIdx, false);
                    }
                } else {
                    KeyboardUtils.hideKeyboard();
                    matchingRow.requestFocus();

                    int dataIndex =
                            this.tableModel.getNavigator()
                                    .indexOf(rowIdx);

                    // Tapping the bottom attached row scrolls to that row's list position from the
                    // navigator, unless it already is the table's last row.
                    if (isLastRow(rowIdx)
                            && dataIndex != this.tableModel.getLastRowIndex()) {
                        this.scrollToListPosition(dataIndex);
                    }

                    this.deselectCurrentRow();
                    matchingRow.setSelectedState(true);
                    this.notifyRowSelected(rowIdx, true);
                    // Kept so resize and the non-touch checks in onCellClick see a current
                    // selection.
                    this.selectedListItemView = v;
                }
            } else if (TableUtil.hasCellPosition(v)) {
                // cell click ? request cell activation
                KeyboardUtils.hideKeyboard();
                this.onCellClick(v);
            }
        }
    }

    /**
     * The keyboard is closed before the listener re-sorts by this column.
     */
    @Override
    public final void onSort(final int columnIdx) {
        KeyboardUtils.hideKeyboard();
        this.eventListener.sortByColumn(columnIdx);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Collects the filter value of each column into an array indexed by column, clearing each
     * field first when clear is true. Choice fields give a key for the selected option, text
     * fields their search value and date fields their date string; columns without a field or with
     * another field type stay null. With clear true the returned values are read after clearing.
     */
    public final String[] getSearchColumnValues(final boolean clear) {
        String[] searchColumnValue   = new String[this.columnCount];

        for (int colIdx = 0; colIdx < this.columnCount; colIdx++) {

            if (this.cellViews[colIdx] != null) {
                // Choice fields are read as OptionTextField; clearing selects index 0 and empties
                // the text.
                if (this.cellViews[colIdx] instanceof ChoiceEditText) {
                    OptionTextField filterRow   = (OptionTextField) this.cellViews[colIdx];
                    if (clear) {
                        filterRow.selectedIndex = 0;
                        filterRow.setText("");
                    }

                    int selectedIndex   =
                            filterRow.getSelectedAnswerItemIndex();

                    // Icon choices map indices 0, 1 and 2 to fixed codes, e.g. index 2 yields "X";
                    // any other index leaves null.
                    if (filterRow.hasIcons) {
                        switch (selectedIndex) {
                            case 0:
                                searchColumnValue[colIdx] = "CODE_CHKBOX_NOFILTER";
                                break;

                            case 1:
                                searchColumnValue[colIdx] = "CODE_CHKBOX_UNSELECTED";
                                break;

                            case 2:
                                searchColumnValue[colIdx] = "X";
                                break;
                            default:
                                break;
                        }
                    } else if (selectedIndex >= 0) {
                        searchColumnValue[colIdx] =
                                this.tableModel.getHeaderLabelItems(colIdx)[selectedIndex].primaryKey;
                    } else {
                        searchColumnValue[colIdx] = null;
                    }

                } else if (this.cellViews[colIdx] instanceof SearchEditText) {
                    // Clearing also hides the clear icon along with emptying the text.
                    if (clear) {
                        SearchEditText filterRow  = (SearchEditText) this.cellViews[colIdx];
                        filterRow.setText("");
                        filterRow.hideClearIcon();
                    }
                    searchColumnValue[colIdx] =
                            ((SearchEditText) this.cellViews[colIdx]).getSearchValue();
                } else if (this.cellViews[colIdx] instanceof DateFilterField) {
                    // Clearing resets the text, the icon and the dateSet flag together.
                    if (clear) {
                        DateFilterField dateFilterRow   = (DateFilterField) this.cellViews[colIdx];
                        dateFilterRow.setText("");
                        dateFilterRow.updateIcon();
                        dateFilterRow.dateSet = false;
                    }
                    // Read through DateTimeEditText, so DateFilterField has to be one for this
                    // cast to hold.
                    searchColumnValue[colIdx] =
                            ((DateTimeEditText) this.cellViews[colIdx]).getDateAsString();
                }
            }
        }
        for (int i = 0; i < searchColumnValue.length; i++ ) {
            new StringBuilder().append("searchColumnValue[")
                    .append(i).append("]=").append(searchColumnValue[i]);
        }
        return searchColumnValue;
    }

    /**
     * Clears only this view's adapter field; dismissing popups is deferred to the message queue
     * through post.
     */
    public final void clearAdapter() {
        this.adapter = null;
        this.post(new DismissPopupsRunnable(this));
    }

    /**
     * Scans the attached rows for a focused TableEditText or TableAutoSuggestEditText, found as
     * the first child of a cell group from child index 1 on. The first one with a GridPoint tag is
     * sent to the listener through onCellChanged and also returned as a ColumnInfo; null when no
     * such editor has focus.
     */
    public ColumnInfo getFocusChangeValueFromCurrentTableListView() {

        // Go through the visible table rows and report the value of the focused edit field

        int visibleRowsTotal = this.getChildCount();

        for (int i = 0; i < visibleRowsTotal; i++) {
            View rowView    = getRowAt(i);
            if (rowView instanceof SelectableTableRow) {
                SelectableTableRow row  = (SelectableTableRow) rowView;
                int columnCount = row.getChildCount();
                // Child 0 of a row is skipped; cells start at index 1.
                for (int j = 1; j < columnCount; j++) {
                    View cell   = row.getChildAt(j);
                    if (cell instanceof ViewGroup) {
                        if (((ViewGroup) cell).getChildCount() > 0) {
                            View editBoxView    = ((ViewGroup) cell).getChildAt(0);
                            if (editBoxView instanceof TableEditText ||
                                    editBoxView instanceof TableAutoSuggestEditText) {
                                if (editBoxView.isFocused()) {
                                    GridPoint cellPoint = (GridPoint) editBoxView.getTag();
                                    if (cellPoint != null) {
                                        this.eventListener.onCellChanged(cellPoint.row, cellPoint.column,
                                                ((EditText) editBoxView).getText().toString());
                                        return new ColumnInfo(cellPoint.row, cellPoint.column,
                                                ((EditText) editBoxView).getText().toString());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sends the focused cell's text to the listener, then checks it against the cell's value type
     * and option keys; only a valid value leads to a posted ValueResetTask. A PositionException
     * from the model ends the commit without further action.
     */
    public final void commitFocusedValue() {
        ColumnInfo focusedText  =
                this.getFocusChangeValueFromCurrentTableListView();
        if (focusedText != null) {
            try {
                // ColumnInfo keeps the row in index and the column in span.
                String value    = focusedText.text;
                int rowIndex    = focusedText.index;
                int columnIndex = focusedText.span;

                byte ruleType =
                        this.tableModel.getValueType(rowIndex, columnIndex);

                // getColumnValues supplies each option's secondaryKey for this cell, or null when
                // the model has no options or throws.
                if (InputValidator.validate(value, ruleType, true,
                        getColumnValues(rowIndex, columnIndex, this.tableModel))) {
                    // Posts code to event processing queue
                    this.post(new ValueResetTask(this, rowIndex, columnIndex, focusedText));
                }
            } catch (PositionException e) { // ignore
            }
        }
    }

    /**
     * Validates only the most recent queued edit and posts an InvalidValueRemovalTask when it
     * passes; the whole queue is cleared afterwards whatever the result. E.g. queued edits to
     * columns 2 then 3 leave only the column 3 edit to be checked.
     */
    void commitPendingValues() {
        int size = this.pendingValueChanges.size();
        if (size > 0) {
            ColumnInfo columnInfo = this.pendingValueChanges.get(size - 1);
            if (columnInfo != null) {
                try {

                    String value = columnInfo.text;
                    int rowIndex = columnInfo.index;
                    int columnIndex = columnInfo.span;

                    byte ruleType =
                            this.tableModel.getValueType(rowIndex, columnIndex);

                    if (InputValidator.validate(value, ruleType, true,
                            getColumnValues(rowIndex, columnIndex, this.tableModel))) {
                        final ColumnInfo info = columnInfo;
                        // Posts code to event processing queue
                        this.post(new InvalidValueRemovalTask(this, value, rowIndex, columnIndex,
                                info));
                    }
                } catch (PositionException e) { // ignore
                }
            }

            this.pendingValueChanges.clear();
        }
    }

    /**
     * Receives value changes from data cells and filter fields. For a data cell whose row is no
     * longer attached, queued edits are committed and the keyboard is hidden. Text edits from
     * TableEditText or TableAutoSuggestEditText are then queued unless flagged as timer-based,
     * while timer-based and other cell changes go straight to onCellChanged. Any other view
     * re-reads the whole search row and sends it as a search.
     */
    @Override
    public final void onValueBound(final View v, final Object valueObj) {
        String value;
        //Get the View's IDs
        if (TableUtil.hasCellPosition(v)) {
            int rowIndex = ((GridPoint) v.getTag()).row;
            int columnIndex = ((GridPoint) v.getTag()).column;

            new StringBuilder().append("View: ").append(v).toString();
            View nextRow = this.findRowView(rowIndex);
            // A null here means the edited cell's row is not among the attached children.
            if (nextRow == null) {
                this.commitPendingValues();
                if (v instanceof AutoSuggestEditText2) {
                    ((InputMethodManager) ClientProxy.getInstance().host
                            .getSystemService("input_method"))
                            .hideSoftInputFromWindow(v.getApplicationWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                } else if (v instanceof TableEditText2) {
                    TextItemEditText editText = ((TableEditText2) v).getStepperEditText();
                    if (editText != null) {
                        ((InputMethodManager) ClientProxy.getInstance().host
                                .getSystemService(
                                        "input_method"))
                                .hideSoftInputFromWindow(
                                        editText.getApplicationWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            // valueObj must be a String; other types fail this cast.
            value = (String) valueObj;

            new StringBuilder().append("onValueChanged(rowIdx: ").append(rowIndex)
                    .append(", colIdx: ")
                    .append(columnIndex).append(")   value ").append(value).toString();

            if (v instanceof TableEditText || v instanceof TableAutoSuggestEditText) {
                // The timer flag is consumed: it is cleared after one use, so the next edit from
                // this view is queued again.
                Boolean isTimerEvent = (Boolean) v.getTag(R.id.tag_timerbased_valuechange);
                if (isTimerEvent == null || !isTimerEvent) {
                    this.pendingValueChanges.add(new ColumnInfo(rowIndex, columnIndex, value));
                    return;
                }
                v.setTag(R.id.tag_timerbased_valuechange, null);
            }

            // Notify model-controller of value change
            this.eventListener.onCellChanged(rowIndex, columnIndex, value);
        } else {

            // cell in the search row
            String[] columnValues = this.getSearchColumnValues(false);
            eventListener.onSearch(columnValues);
        }
    }

    /**
     * Toggles selection of the row under a long-pressed view in editable mode. The row index comes
     * from a GridPoint or DataIndex tag; the current highlight is cleared and the focused value
     * committed, then a press on the selected row clears the model selection and disables the
     * detail button, while a press on another row selects it. Returns true whenever a row index
     * was found, even if that row is not attached.
     */
    @Override
    public boolean onLongClick(final View v) {
        new StringBuilder().append("view=").append(v).toString();
        if (v == null || this.readOnly) {
            return false;
        }

        Integer selectedRowIdx;
        Object tag = v.getTag();
        if (tag == null) {
            return false;
        } else {
            if (tag instanceof GridPoint) {
                selectedRowIdx = ((GridPoint) v.getTag()).row;
            } else if (tag instanceof DataIndex) {
                selectedRowIdx = ((DataIndex) v.getTag()).dataIdx;
            } else {
                selectedRowIdx = null;
            }
        }

        if (selectedRowIdx != null) {
            // row idx found for view
            this.deselectCurrentRow();

            KeyboardUtils.hideKeyboard();

            SelectableTableRow newlySelected = this.findRowView(selectedRowIdx);
            if (newlySelected != null) {
                this.commitFocusedValue();
                if (selectedRowIdx == this.tableModel.getSelectedRowIdx()) {
                    // deselect
                    if (!v.isFocusable() && v.isInTouchMode()) {
                        newlySelected.getChildAt(0).requestFocus();
                    }
                    newlySelected.setSelectedState(false);
                    this.tableModel.clearSelection();
                    this.eventListener.setDetailButtonEnabled(false);

                    if (v.isFocusable() && v.isFocused()) {
                        v.clearFocus();
                    }
                } else {
                    // selecting new row
                    newlySelected.setSelectedState(true);
                    this.notifyRowSelected(selectedRowIdx, true);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Searches only the attached children, so a row scrolled off screen gives null even if it
     * exists in the model.
     */
    public final SelectableTableRow findRowView(final int rowIdx) {
        int rowCount = this.getChildCount();
        for (int i = 0; i < rowCount; i++) {
            View child = this.getRowAt(i);
            if (child instanceof SelectableTableRow) {
                SelectableTableRow row = (SelectableTableRow) child;
                int theIndex = (Integer) row.getTag(R.id.tag_table_row_idx);
                if (theIndex == rowIdx) {
                    return row;
                }
            }
        }
        return null;
    }

    /**
     * True only for the bottom-most attached child; e.g. with 8 children, row 15 at child 7
     * qualifies and at child 6 does not.
     */
    private boolean isLastRow(final int rowIndex) {

        int rowCount    = this.getChildCount();
        for (int i  = 0; i < rowCount; i++) {
            View child  = this.getRowAt(i);
            if (child instanceof SelectableTableRow) {
                SelectableTableRow row  = (SelectableTableRow) child;
                int theIndex    = (Integer) row.getTag(R.id.tag_table_row_idx);
                if (theIndex == rowIndex && i == rowCount - 1) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the child just above the given row's child, cast to SelectableTableRow; null when
     * the row is the first child or not attached.
     */
    private SelectableTableRow findPreviousRow(final int rowIndex) {
        int rowCount    = this.getChildCount();
        for (int i  = 0; i < rowCount; i++) {
            View child  = this.getRowAt(i);
            if (child instanceof SelectableTableRow) {
                SelectableTableRow row  = (SelectableTableRow) child;
                int theIndex    = (Integer) row.getTag(R.id.tag_table_row_idx);
                if (theIndex == rowIndex) {
                    if (i > 0) {
                        return (SelectableTableRow) this.getRowAt(i - 1);
                    }
                }
            }
        }
        return null;
    }


    /**
     * Returns the row below the given one; if the next child is a plain TableRow, the child after
     * it is tried instead, and an exception there is caught so the search ends with null. Rows
     * without an index tag are passed over.
     */
    private SelectableTableRow findNextRow(final int rowIndex) {
        int rowCount    = this.getChildCount();
        for (int i  = 0; i < rowCount; i++) {
            View child  = this.getRowAt(i);
            if (child instanceof SelectableTableRow) {

                SelectableTableRow row  = (SelectableTableRow) child;
                Integer theIndex    = (Integer) row.getTag(R.id.tag_table_row_idx);
                if (theIndex != null) {
                    if (theIndex == rowIndex) {
                        if (i < rowCount - 1) {
                            child   = this.getRowAt(i + 1);
                            if (child instanceof SelectableTableRow) {
                                return (SelectableTableRow) child;
                            } else if (child instanceof TableRow) {
                                try {
                                    child   = this.getRowAt(i + 2);
                                    if (child instanceof SelectableTableRow) {
                                        return (SelectableTableRow) child;
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Clears only the highlight of the model's selected row, and only if it is attached; the
     * model's selection is left unchanged.
     */
    public final void deselectCurrentRow() {
        int oldSelectedIdx  = this.tableModel.getSelectedRowIdx();
        if (oldSelectedIdx >= 0) {
            SelectableTableRow currentlySelected    = this.findRowView(oldSelectedIdx);
            if (currentlySelected != null) {
                currentlySelected.setSelectedState(false);
            }
        }
    }

    /**
     * Moves the selection to a tapped or focused cell's row. In editable mode a queued edit is
     * sent once the click is in another column of the same row or in another row. Without touch,
     * the move stops unless the row above the target is the current selection, or the target is
     * the first attached row and nothing is selected. Otherwise the list may scroll, a
     * CellRefreshTask is posted and the target becomes the new selection.
     */
    @Override
    public final void onCellClick(View v) {
        if (v != null) {
            int oldRowIdx   = this.tableModel.getSelectedRowIdx();
            Integer newRowIdx   = (Integer) v.getTag(R.id.tag_table_row_idx);

            new StringBuilder().append("found next focus view with rowIdx: ").append(newRowIdx)
                    .toString();

            SelectableTableRow nextRow  = this.findRowView(newRowIdx);
            if (nextRow == null) {
                new StringBuilder().append("could not find row with rowIdx: ").append(
                        newRowIdx)
                        .toString();
                return;
            }

            if (this.readOnly) {
                int arrayRowIdx = this.tableModel.getArrayRowIndex(newRowIdx);
                if (arrayRowIdx != -1) {
                    nextRow.setSelectedState(true);
                    this.notifyRowSelected(newRowIdx, false);
                }
            } else {


                if (!v.isFocusable() && v.isInTouchMode()) {
                    nextRow.getChildAt(0).requestFocus();
                }

                int size    = this.pendingValueChanges.size();
                ColumnInfo pendingNode  = null;
                if (size > 0) {
                    pendingNode = this.pendingValueChanges.get(size - 1);
                }

                // Same row: the queued edit is sent only for a click in a different column; e.g.
                // queued column 2 and a click on column 5 sends it, a click on column 2 keeps it
                // queued.
                if (newRowIdx == oldRowIdx) {
                    GridPoint gp    = (GridPoint) v.getTag();
                    if (pendingNode != null && gp != null
                            && gp.column != pendingNode.span) {
                        this.eventListener.onCellChanged(pendingNode.index, pendingNode.span,
                                pendingNode.text);
                        this.pendingValueChanges.clear();
                    }
                } else {
                    if (pendingNode != null) {
                        // Without touch, an edit stays queued when the navigation skips rows; e.g.
                        // with row 3 selected, a target row 5 whose row above is 4 returns early.
                        if (!v.isInTouchMode()) {
                            SelectableTableRow previousRow  = this.findPreviousRow(newRowIdx);
                            if ((previousRow != null
                                    && (Integer) previousRow.getTag(R.id.tag_table_row_idx) != oldRowIdx)
                                    || (previousRow == null && this.selectedListItemView != null)) {
                                return;
                            }
                        }


                        this.eventListener.onCellChanged(pendingNode.index, pendingNode.span,
                                pendingNode.text);
                        this.pendingValueChanges.clear();
                    }

                    if (!v.isInTouchMode()) {
                        SelectableTableRow previousRow  = this.findPreviousRow(newRowIdx);
                        if ((previousRow != null
                                && (Integer) previousRow.getTag(R.id.tag_table_row_idx) != oldRowIdx)
                                || (previousRow == null && this.selectedListItemView != null)) {
                            return;
                        }
                    }


                    int dataIndex =
                            this.tableModel.getNavigator()
                                    .indexOf(newRowIdx);
                    if (isLastRow(newRowIdx)
                            && dataIndex != this.tableModel.getLastRowIndex()) {
                        this.scrollToListPosition(dataIndex);
                    }
                    GridPoint gp    = (GridPoint) v.getTag();
                    if (gp != null) {
                        // Posted, so the refresh runs after the current event finishes.
                        this.post(new CellRefreshTask(this, gp));
                    }

                    this.deselectCurrentRow();
                    nextRow.setSelectedState(true);
                    this.notifyRowSelected(newRowIdx, true);
                    this.selectedListItemView = v;
                }
            }
        }
    }

    /**
     * Moves focus to the first cell editor in the next row that accepts it, scanning cells from
     * child index 1. If none in that row accepts focus, its last cell becomes v and its GridPoint
     * row starts the next pass, so the search moves down row by row. It stops when there is no
     * next row or a row has no cells past index 0.
     */
    @Override
    public final void onCellLongClick(View v) {
        do {
            SelectableTableRow tableRow = this
                    .findNextRow(((GridPoint) v.getTag()).row);
            if (tableRow == null) {
                return;
            }
            int columnCount = tableRow.getChildCount();
            v = null;
            for (int i = 1; i < columnCount; i++) {
                View cellView = tableRow.getChildAt(i);
                if (cellView instanceof ViewGroup
                        && ((ViewGroup) cellView).getChildCount() > 0
                        && ((ViewGroup) cellView).getChildAt(0).requestFocus()) {
                    return;
                }
                v = cellView;
            }
        } while (v != null);
    }

    /**
     * Focus entering a search field first flushes the most recent queued cell edit.
     */
    @Override
    public final void notifyFocused() {
        this.commitPendingValues();

    }

    /**
     * Marks the view invalid in tag_field_valid before reporting the rejected entry.
     */
    @Override
    public final void onTextChanged(View view, String searchValue) {
        new StringBuilder().append("OnInvalidEntry view=").append(view).toString();
        view.setTag(R.id.tag_field_valid, false);
        this.eventListener.onInvalidEntry(view, searchValue);
    }

    /**
     * Marks the view valid in tag_field_valid before reporting the accepted entry.
     */
    @Override
    public final void onTextCommitted(View view, String searchValue) {
        new StringBuilder().append("OnValidEntry view=").append(view).toString();
        view.setTag(R.id.tag_field_valid, true);
        this.eventListener.onValidEntry(view, searchValue);
    }

    /**
     * Selects a row on a cell's request: nothing happens when the row is not attached; otherwise
     * it scrolls when the row is the last attached child but not the table's last row, moves the
     * highlight and reports a new selection.
     */
    @Override
    public final void onRowSelected(final int rowIndex) {
        SelectableTableRow nextRow  = this.findRowView(rowIndex);
        if (nextRow != null) {
            int dataIndex   =
                    this.tableModel.getNavigator()
                            .indexOf(rowIndex);
            if (isLastRow(rowIndex)
                    && dataIndex != this.tableModel.getLastRowIndex()) {
                this.scrollToListPosition(dataIndex);
            }
            this.deselectCurrentRow();
            nextRow.setSelectedState(true);

            this.notifyRowSelected(rowIndex, true);
        }
    }

    /**
     * Pixel width of value drawn in the given style; this is the TextScorer passed to scoreText.
     */
    @Override
    public final int score(final String value, final Color2 styleSet) {
        return TextWidthMeasurer.measureTextWidth(value, styleSet, this.getContext());
    }

    /**
     * Any exception, including a null option array from the model, results in null.
     */
    private static String[] getColumnValues(final int row, final int column,
                                            final DataReader dataModel) {
        String[] result = null;
        try {
            LabelItem[] configItems =
                    dataModel.getOptions(row, column);
            result = new String[configItems.length];
            for (int i = 0; i < configItems.length; i++) {
                result[i] = configItems[i].secondaryKey;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True as soon as one column has a positive weight; false when all weights are 0 or there are
     * no columns.
     */
    public final boolean hasVisibleColumns() {
        boolean isEmpty = false;
        // determine if the columnweight has at least one column greater 0
        for (int i = 0; i < this.columnWeights.length; i++) {
            if (this.columnWeights[i] > 0) {
                isEmpty = true;
                break;
            }
        }
        return isEmpty;
    }


    /**
     * Scrolls to the specified position and selects the row there if it is the selected row.
     *
     * @param position - the position to jump to
     */
    public final void scrollToListPosition(int position) {
        Log.i("TABLEUPDATE", " scrollTo()  position = " + position);

        // Set on the adapter field, so this.adapter must be non-null when this runs.
        this.adapter.selectedIndex = position;

        // scroll to the position with offset 0 and request a new layout
        LinearLayoutManager manager = this.layoutManager;
        manager.d = position;
        manager.e = 0;
        if (manager.f != null) {
            manager.f.a = -1;
        }
        manager.g();

        // Saved so resize and configuration changes return to this position.
        scrollPosition = position;

        // The position is mapped through the navigator and compared with the model's selected row;
        // only on a match with an attached row is it re-highlighted and reported as a new
        // selection.
        int dataPos =
                this.tableModel.getNavigator().indexOf(position);

        int rowIdx = this.tableModel.getSelectedRowIdx();

        if (dataPos == rowIdx) { // row selection

            SelectableTableRow row = findRowView(dataPos);
            if (row != null) {
                this.deselectCurrentRow();

                row.setSelectedState(true);
                this.notifyRowSelected(dataPos, true);
            }
        }
    }


    /**
     * Returns the row view at the specified index. It strips the LinearLayout which may wrap
     * a table row.
     *
     * @param index - the position index
     * @return the view at position
     */
    public final View getRowAt(int index) {

        // Rows may be wrapped in a LinearLayout, whose first child is then returned; an index at
        // or past the child count falls through to super.getChildAt.
        if (this.getChildCount() > index && super.getChildAt(index) instanceof LinearLayout) {
            return ((LinearLayout) super.getChildAt(index)).getChildAt(0);

        } else {
            return super.getChildAt(index);
        }
    }

    /**
     * Returns the first visible position
     *
     * @return the first visible position
     */
    public int getFirstVisiblePosition() {
        return this.layoutManager.e();
    }


    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        this.scrollToListPosition(this.scrollPosition);
    }

    @Override
    public final void a(int state) {
        super.a(state);
        this.scrollPosition = this.getFirstVisiblePosition();
    }

}
