/*
 * Extends the support library class cb to show Grid rows. Each visible position is mapped through
 * rowSet.visibleIndices to a table row, and a SelectableTableRow with one cell per column of
 * positive width is built or refreshed inside the holder's rowLayout. Cells are made unclickable
 * so taps reach the row layout, where RowClickHandler reports them. When a row is bound again,
 * cells in a special state or of another constraint type are rebuilt through TableCellViewFactory,
 * and the rest are updated in place.
 */
package com.zenlaro.client.android.ui.tableview;

import android.content.Context;
import android.support.v7.widget.cb;
import android.support.v7.widget.cx;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.search2.ScreenSorter;
import com.bridelin.zenlaro.client.view.Grid;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.table.DataIndex;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TableRowAdapter extends cb {

    private static final String TAG = TableView.class.getSimpleName();
    private final Context context;
    private final ErrorHandler tableSettings;
    public RowClickListener rowClickListener = null;
    /**
     * Also read by TableRowHolder for the base color of the row background.
     */
    final Grid table;
    private final ScreenSorter rowSet;
    /**
     * Read once here; columnWidths needs at least this many entries.
     */
    private final int columnCount;
    private final android.graphics.drawable.Drawable cellBackground;
    private final int themeColor;
    private final TableView listener;
    private final int margin;
    /**
     * Weight for each column; a value of zero or less leaves that column out of every row.
     */
    private int[] columnWidths;

    public TableRowAdapter(Context context, Grid table, ScreenSorter rowSet, TableView listener, int[] columnWidths, ErrorHandler
            tableSettings) {
        this.context = context;
        this.tableSettings = tableSettings;
        this.table = table;
        this.columnCount = table.getColumnCount();
        this.rowSet = rowSet;
        this.cellBackground = ViewStyler.createRoundedFilledShape(table.getColorScheme().getBaseColor());
        this.themeColor = table.getColorScheme().getBaseColor();
        this.listener = listener;
        this.columnWidths = columnWidths;
        // One dp in pixels, used as the top, right and bottom margin of each cell.
        this.margin = (int) DisplayUtils.dpToPx(1.0F);
    }

    @Override
    public final int a() {
        // Counts only the rows that matched in rowSet, so positions run from zero up to this count
        // minus one.
        return rowSet.getMatchCount();
    }

    @Override
    public final int a(int i) {
        return 0;
    }

    @Override
    public final long b(int position) {
        // Returns the table row index behind a position, widened to long.
        return rowSet.visibleIndices[position];
    }

    @Override
public final cx a(ViewGroup parent) {
    // Inflated with attachToRoot false; the row content is added later, when the row is bound.
    View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.table_list_row_layout, parent, false);
    TableRowHolder tableRowHolder = new TableRowHolder(this, rowView);
    return tableRowHolder;
}

    @Override
    public final void a(cx holder, int position) {
        TableRowHolder tableRowHolder = (TableRowHolder) holder;
        // The row view from an earlier bind, or null when the holder is new; this decides between
        // building and refreshing.
        View convertView = tableRowHolder.rowLayout.getChildCount() > 0 ? tableRowHolder.rowLayout.getChildAt(0) : null;
        Log.i("movii", "convertView = " + convertView);

        // Translates the list position into the table's own row index.
        int rowIndex = rowSet.visibleIndices[position];

        ContentStore row = table.getRow(rowIndex);
        if (convertView == null) {
            SelectableTableRow rowHolder = new SelectableTableRow(this.context, false, themeColor, false, -1,
                    true);
            for (int i = 0; i < columnCount; i++) {

                PreparedMoveletWithState header = table.getColumn(i);
                // Init the cells of that column
                if (columnWidths[i] > 0) {
                    View column = TableCellViewFactory.createCellView(context, table, row, header);
                    column.setClickable(false);//cell clicks will be handled by row holder (use tag + native event catch)
                    column.setFocusable(false);
                    column.setFocusableInTouchMode(false);
                    // A width of zero together with a weight lets the row split its space by the
                    // weights.
                    TableRow.LayoutParams layoutParams = new TableRow.LayoutParams
                            (0, TableRow.LayoutParams.MATCH_PARENT, columnWidths[i]);
                    layoutParams.setMargins(0, margin, margin, margin);
                    column.setLayoutParams(layoutParams);
                    rowHolder.addView(column);

                }


            }
            convertView = rowHolder;

        } else {
            SelectableTableRow rowHolder = (SelectableTableRow) convertView;

            // Cells exist only for columns with positive width, so the child index is counted
            // apart from the column index; with widths {2, 0, 1}, column 2 is child 1.
            int cellIdx = 0;
            for (int i = 0; i < columnCount; i++) {

                PreparedMoveletWithState header = table.getColumn(i);
                MoveletState fieldState = header.state;

                if (columnWidths[i] > 0) {
                    View currentColumn = rowHolder.getChildAt(cellIdx);
                    // A tag that is missing from a cell reads as null and does not force a
                    // rebuild.
                    Boolean emptyCell = (Boolean) currentColumn.getTag(R.id.tag_empty_cell);
                    Boolean highlighted = (Boolean) currentColumn.getTag(R.id.tag_highlighted_item);
                    Boolean fieldValid = (Boolean) currentColumn.getTag(R.id.tag_field_valid);
                    Boolean fieldFocused = (Boolean) currentColumn.getTag(R.id.tag_field_focused);
                    View column;
                    // Cells in a special state or with another constraint type are rebuilt, the others are reused
                    if (emptyCell != null && emptyCell || highlighted != null && highlighted || fieldValid != null && !fieldValid
                            || fieldFocused != null && fieldFocused) {
                        column = TableCellViewFactory.createCellView(context, table, row, header);
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, columnWidths[i]);
                        layoutParams.setMargins(0, margin, margin, margin);
                        column.setLayoutParams(layoutParams);
                    } else if (((Byte) currentColumn.getTag(R.id.tag_constraint)).byteValue() != fieldState.getType()) {
                        column = TableCellViewFactory.createCellView(context, table, row, header);
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT, columnWidths[i]);
                        layoutParams.setMargins(0, margin, margin, margin);
                        column.setLayoutParams(layoutParams);
                    } else {
                        // The factory may return the same view or a new one; a new view takes over
                        // the old cell's layout params.
                        column = TableCellViewFactory.updateCellView(currentColumn, context, table, row, header);
                        if (!currentColumn.equals(column)) {
                            column.setLayoutParams(currentColumn.getLayoutParams());
                        }
                        if (column instanceof AutoSuggestEditText2) {
                            AutoSuggestEditText2 autoSuggestEditText = (AutoSuggestEditText2) column;
                            autoSuggestEditText.validate2(false);
                        }
                    }
                    column.setClickable(false);//cell clicks will be handled by row holder (use tag + native event catch)
                    column.setFocusable(false);
                    column.setFocusableInTouchMode(false);
                    //replace the existing view in that corresponding place.
                    if (!currentColumn.equals(column)) {
                        rowHolder.removeViewAt(cellIdx);
                        rowHolder.addView(column, cellIdx);
                    }
                    cellIdx++;
                }

            }

        }

        // Pairs the table row index with the list position, for example row 7 shown at position 2.
        DataIndex dataIndex = new DataIndex(rowIndex, position);
        ((SelectableTableRow) convertView).setTag(dataIndex);

        // Clearing first leaves the layout holding just this one row view; on reuse the same view
        // is detached and added back.
        tableRowHolder.rowLayout.removeAllViews();
        tableRowHolder.rowLayout.addView(convertView);


    }//end method



}//end class
