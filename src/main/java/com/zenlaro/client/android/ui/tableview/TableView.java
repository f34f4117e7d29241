/*
 * A vertical RecyclerView table that owns a header row of sortable column titles and a search row
 * of per-column filter inputs, both returned to the caller for placement, while TableRowAdapter
 * renders the data rows. The constructor computes column weights, builds the two rows, binds the
 * adapter and caches every cell's display string in cellValues, which the sorter uses for both
 * sorting and filtering. Clicking a header leads to onSort. Search fields take this view as their
 * value-change listener, and onValueBound starts a SortDelayThread that waits for scrolling to
 * stop before SortRunnable applies the filters on the UI thread. Row clicks reach the
 * ListItemListener through onCellClick.
 */
package com.zenlaro.client.android.ui.tableview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Grid;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.search2.ScreenSorter;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.table.DataIndex;
import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.table.SortListener;
import com.zenlaro.client.android.ui.table.TableColumnHeader;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.util.text.DateLabelUtil;
import com.zenlaro.client.android.util.text.TextWidthMeasurer;

/**
 * Implements TextScorer so grid.computeColumnWeights can measure text through score, and
 * implements SortListener and RowClickListener so headers and rows report back here.
 */
public class TableView extends RecyclerView implements View.OnFocusChangeListener, TextScorer, ValueCallback3, RowClickListener, SortListener {

    private final static String TAG = TableView.class.getSimpleName();

    // Table
    public final ErrorHandler errorHandler;
    public final Grid grid;
    /**
     * Holds one weight per column; a weight of 0 keeps that column out of the header and search
     * rows.
     */
    public int[] columnWeights;
    public TableRowAdapter adapter;
    // Data
    final int columnCount;
    public final ScreenSorter sorter;
    public final int cellGap;
    /**
     * Written on the UI thread by TableScrollListener and read by SortDelayThread's polling loop.
     */
    int scrollState = RecyclerView.SCROLL_STATE_IDLE;
    /**
     * Display strings indexed [row][column], filled by fillCellValues in the constructor and
     * passed to the sorter for sorting and filtering.
     */
    String[][] cellValues;
    // UI
    public int availableWidth;
    /**
     * Holds one search-row view per column, either a search cell or an empty LinearLayout
     * placeholder, so indexes match column numbers; SortRunnable reads this array directly.
     */
    final View[] cellViews;
    private final View focusView;
    private final ListItemListener listener;
    private final int hairlineWidth;
    private final TableColumnHeader[] headerViews;
    private final TableRow headerRow, searchRow;
    private LinearLayoutManager layoutManager;
    private boolean hasHardwareKeyboard;

    // Constructor
    public TableView(final Context context, final Grid grid, final ScreenSorter sorter, final int availableWidth, final ErrorHandler errorHandler, final View focusView, final ListItemListener listener) {
        // The theme wrapper applies the VerticalRecyclerView style before the RecyclerView
        // constructor reads its attributes.
        super(new ContextThemeWrapper(context, R.style.VerticalRecyclerView));
        this.errorHandler = errorHandler;
        this.listener = listener;
        this.grid = grid;
        this.columnCount = grid.getColumnCount();
        this.sorter = sorter;
        this.availableWidth = availableWidth;

        // hairline size
        hairlineWidth = (int) DisplayUtils.dpToPx(1);
        // cellGap is 5 dp in pixels and is passed to grid.computeColumnWeights along with the
        // available width.
        cellGap = (int) DisplayUtils.dpToPx(5);

        // create table cell views array
        cellViews = new View[columnCount];
        headerViews = new TableColumnHeader[columnCount];

        // check for hardware keyboard
        hasHardwareKeyboard = KeyboardUtils.hasHardwareKeyboard(getContext());

        // row layout params
        final TableRow.LayoutParams rowParams = new TableRow.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same params object is shared by the header and search rows, giving each strokeWidth
        // of margin above and below.
        rowParams.topMargin = Dimens.strokeWidth;
        rowParams.bottomMargin = Dimens.strokeWidth;

        // create header row and search related layout
        headerRow = new TableRow(getContext());
        headerRow.setLayoutParams(rowParams);
        headerRow.setBackgroundColor(grid.getColorScheme().getBackgroundColor());
        searchRow = new TableRow(getContext());
        searchRow.setLayoutParams(rowParams);

        // compute the column weights
        columnWeights = grid.computeColumnWeights(this.availableWidth, cellGap, this);

        // create rows
        buildRows(false);

        // fading edges for vertical scrolling
        setFadingEdgeLength(12);
        setVerticalFadingEdgeEnabled(true);

        // linear vertical layout manager to create the items
        layoutManager = new LinearLayoutManager();
        setLayoutManager(layoutManager);

        // activate focus with external keyboard
        if (hasHardwareKeyboard) {
            // The list itself is focusable only when a hardware keyboard is present; without one,
            // focus is handed to focusView below instead.
            setFocusableInTouchMode(true);
            setFocusable(true);
        } else {
            setFocusableInTouchMode(false);
            setFocusable(false);
        }

        // create adapter and bind it
        adapter = new TableRowAdapter(getContext(), grid, sorter, this, columnWeights, errorHandler);
        // Row clicks from the adapter come back to onCellClick.
        adapter.rowClickListener = this;
        setAdapter(adapter);

        // fill the cellValues array with the initial data
        fillCellValues();

        // focus
        if (!hasHardwareKeyboard) {
            // focusView is stored and focused only when there is no hardware keyboard; otherwise
            // it stays null.
            this.focusView = focusView;
            this.focusView.requestFocus();
        } else {
            this.focusView = null;
        }

        // scroll status the listener
        setOnScrollListener(new TableScrollListener(this));
    }

    /**
     * Rebuilds cellValues from the grid's current rows. The listed type bytes get DateLabelUtil's
     * formatted text, and type 19 gets its LabelSpec text. Every other type, images included, gets
     * an empty string, so such columns sort and filter as equal. With zero rows the result is an
     * empty array.
     */
    private void fillCellValues() {
        final int rowCount = grid.getRowCount();
        this.cellValues = new String[rowCount][columnCount];
        for (int i = 0; i < rowCount; i++) {
            final ContentStore contentStore = grid.getRow(i);
            for (int c = 0; c < columnCount; c++) {
                final MoveletState ms = grid.getColumn(c).state;
                final byte type = ms.getType();
                switch (type) {
                    case 8:
                    case 15:
                    case 16:
                    case 25:
                    case 26:
                    case 27:
                    case 36:
                        cellValues[i][c] = DateLabelUtil.getDateLabelValue(contentStore, ms, type, null, ms.getFormat());
                        break;
                    case 19:
                        cellValues[i][c] = contentStore.getTypedValue(ms.getName()).text;
                        break;
                    default:
                        cellValues[i][c] = "";
                        break;
                }
            }
        }
    }

    public TableRow getHeaderTableRow() {
        return headerRow;
    }

    public TableRow getSearchTableRow() {
        return searchRow;
    }

    /**
     * Fills the header and search rows with one view per visible column. With updateOnly false it
     * creates fresh search cells and headers. With true it reuses the existing views and only
     * reapplies layout params from the current columnWeights, so at least one call with false must
     * come first.
     */
    public final void buildRows(final boolean updateOnly) {
        // The rows are emptied first so that repeated calls do not add duplicates;
        // removeAllViewsInLayout does not request an immediate relayout.
        searchRow.removeAllViewsInLayout();
        headerRow.removeAllViewsInLayout();
        for (int i = 0; i < columnCount; i++) {
            final PreparedMoveletWithState ms = grid.getColumn(i);
            final MoveletState moveletState = ms.state;
            if (!updateOnly) {
                final Color2 textColor = grid.getShadowColor();
                final byte gravity = moveletState.getAlignment();
                final byte ct = moveletState.getType();

                // search bar
                final PreparedMoveletWithState m = grid.getColumn(i);
                // A searchable column gets an edit cell seeded with the sorter's current filter
                // value, and a SearchEditText registers this view as its value-change listener.
                if (m.state.isSearchable()) {
                    final View searchcellView = TableUtil.createEditCell(getContext(),
                            m.getDisplayName(false), Color2.BLACK,
                            m.state.getAlignment(), sorter.getFilterValues()[i], textColor, gravity, ct, null, grid.getColorScheme(), grid.getValueProvider(), errorHandler,
                            null, grid.getColumn(i).state.getFormat(),
                            grid.getFillPaint(),
                            grid.getStrokePaint(),
                            grid.getLineColor(),
                            grid.getBorderColor());
                    if (searchcellView instanceof SearchEditText) {
                        ((SearchEditText) searchcellView).setValueChangeListener(this);
                    }
                    cellViews[i] = searchcellView;
                } else {
                    // cannot use null
                    cellViews[i] = new LinearLayout(getContext());
                }
                // The tag holds the column index.
                cellViews[i].setTag(i);
            }
            // Width 0 combined with the column weight splits the row by ratio: weights 1, 2 and 1
            // give the columns a quarter, a half and a quarter of the width left after margins.
            final TableRow.LayoutParams cp = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, columnWeights[i]);
            cp.setMargins(Dimens.strokeWidth, Dimens.strokeWidth, Dimens.strokeWidth, 0);
            cellViews[i].setLayoutParams(cp);

            // add the cellViews in the search row if they are visible in the screen
            if (columnWeights[i] > 0) {
                searchRow.addView(cellViews[i]);
            }

            // header views
            if (!updateOnly) {
                // inflate the view
                final Color2 headerTextColor = grid.getTitleStyle();

                // obtain necessary info
                final byte alignment = moveletState.getAlignment();
                final boolean wrapText = moveletState.isMultiline();
                final String displayName = ms.getDisplayName(false);
                final boolean sortable = moveletState.isSortable();
                // Sorting is enabled only when the column is sortable and its mode is not 0; the
                // plain sortable flag is passed to the header separately.
                final boolean sortEnabled = moveletState.isSortable() && moveletState.getMode() != 0;
                final boolean isAscending = sorter.isAscending(i);
                // add the views to the header row
                final TableColumnHeader columnHeader = (TableColumnHeader) LayoutInflater.from(getContext()).inflate(R.layout.table_column_header, null);
                columnHeader.bind(grid.getColorScheme(), grid.getValueProvider(), headerTextColor, alignment, sortable, sortEnabled, isAscending,
                        displayName, i, TextMetrics.textHeightMedium, wrapText);
                // The header reports taps through onSort.
                columnHeader.addSortListener(this);
                headerViews[i] = columnHeader;
            }

            final TableRow.LayoutParams cph = new TableRow.LayoutParams(0, LayoutParams.MATCH_PARENT, columnWeights[i]);
            cph.setMargins(Dimens.strokeWidth, Dimens.strokeWidth, Dimens.strokeWidth, 0);
            headerViews[i].setLayoutParams(cph);
            // add the cellViews in the header row if they are visible in the screen
            if (headerViews[i] != null && columnWeights[i] > 0) {
                headerRow.addView(headerViews[i]);
            }
        }
    }

    @Override
    public final void onSort(final int sortColumn) {
        // Only the header whose index equals sortColumn toggles its direction and is marked
        // sorted; every other header is marked unsorted, so an index outside the columns clears
        // all sort marks without sorting.
        for (int i = 0; i < headerViews.length; i++) {
            final boolean sorted = sortColumn == i;
            if (sorted) {
                // The sorter orders rows using the cached cellValues, so that cache must reflect
                // the current rows.
                sorter.toggleColumn(sortColumn, cellValues, true);
                headerViews[i].setSortOrder(sorter.isAscending(i));
            }
            headerViews[i].setSorted(sorted);
        }

        adapter.a.a();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public final void onValueBound(final View view, final Object callbackParam) {
        // Starts a delayed filter pass when the callback view is null or carries no GridPoint tag;
        // each such call starts its own SortDelayThread.
        if (view == null || (view.getTag() == null || !(view.getTag() instanceof GridPoint))) {
            new SortDelayThread(this).start();
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v != null && v instanceof TableRow) {
            ((SelectableTableRow) v).setSelectedState(hasFocus);
        }
    }

    @Override
    public final void onCellClick(final View view) {
        new StringBuilder().append("onItemClick: view=").append(view.toString());
        // The row's tag is a DataIndex whose dataIdx selects the grid item tag, which is sent to
        // the listener together with the row's view id.
        if (view != null && view instanceof SelectableTableRow) {
            final SelectableTableRow row = (SelectableTableRow) view;
            row.setSelectedState(true);

            final DataIndex dataIndex = (DataIndex) row.getTag();
            final int idx = dataIndex.dataIdx;

            // action
            listener.onAction(row.getId(), grid.getItemTag(idx));
        }
    }

    @Override
    public final int score(final String text, final Color2 textStyle) {
        // Returns the width that TextWidthMeasurer reports for the text drawn in the given style;
        // this is the TextScorer method used while column weights are computed.
        return TextWidthMeasurer.measureTextWidth(text, textStyle, getContext());
    }
}
