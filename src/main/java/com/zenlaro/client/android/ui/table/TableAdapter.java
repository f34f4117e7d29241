/*
 * Binds each navigator position of a DataReader into a row view. Header positions become a plain
 * row with one text cell. Data positions become a SelectableTableRow whose child 0 is a focusable
 * placeholder, followed by one cell layout per visible column. On rebinding, an existing row is
 * patched cell by cell when the tags stored on each cell still match the data; other cells are
 * rebuilt. IME actions are then set so the last row's rightmost focusable editor gets action 6 and
 * other editors get 5. Clicks, cell callbacks and placeholder focus all report to the
 * TableListView passed in.
 */
package com.zenlaro.client.android.ui.table;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.cb;
import android.support.v7.widget.cx;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.search2.SearchFilter;
import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.data.DataReader;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.bridelin.query.token.OperatorTokens;
import com.bridelin.query.token.TokenClassifier;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.table.widget.TableEditText2;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public final class TableAdapter extends cb {

    public int selectedIndex = -1;
    /**
     * Gets row clicks and long clicks, is passed three times as the cell callbacks to
     * createCellLayout, and DummyFocusListener calls its onRowSelected.
     */
    final TableListView listener;
    /**
     * Shared map from TableUtil.makeKey(row, column) to the text an auto-suggest cell showed
     * before it was modified; entries are only added here, never overwritten.
     */
    private final Hashtable<String, String> labelCache;
    private final int columnCount;
    private final Context context;
    private final Drawable background;
    private final ValueCallback3 itemHelper;
    private final boolean editable;
    private final DataReader data;
    private final int padding;
    private final int style;
    /**
     * Per-column flags: a column is shown when its entry is above zero. The array must have at
     * least columnCount entries, because every bind loop indexes it up to columnCount.
     */
    private int[] visibleColumns;
    private final ControlCallback itemListener;
    private final ErrorHandler settings;
    private final ScreenListener formatter;
    private final boolean showLabels;
    private final boolean compact;

    /**
     * Inflates the row layout without attaching it to the parent and wraps it in a RowViewHolder.
     */
    @Override
    public final cx a(final ViewGroup parent) {
        return new RowViewHolder(this, LayoutInflater.from(parent.getContext()).inflate(R.layout.table_list_row_layout, parent, false));
    }

    /**
     * Binds adapter position pos into the holder's container, which ends up holding exactly the
     * one row view built or patched here.
     */
    @Override
    public final void a(final cx holder, final int pos) {
        LinearLayout rowContainer = ((RowViewHolder) holder).rowLayout;
        // Only the container's first child is considered for reuse.
        View tableRow = null;
        if (rowContainer.getChildCount() > 0) {
            tableRow = rowContainer.getChildAt(0);
        }
        final SearchFilter filter = data.getNavigator();
        // Group header positions always get a fresh row with a single text cell, tagged so it can
        // be told apart from data rows.
        if (filter.isHeader(pos)) {
            TableRow row = new TableRow(context);
            row.addView(TableUtil.createTextCell(context, filter, pos));
            row.setTag(R.id.tag_table_row_group_header, Boolean.TRUE);
            rowContainer.removeAllViews();
            rowContainer.addView(row);
        } else {
            // Maps the adapter position to the data row index used by every DataReader call below.
            final int index = filter.rowIndex[pos];
            final boolean selected;
            selected = index == data.getSelectedRowIdx();
            // The row colour comes from the highest font-colour shade among the visible cells of
            // this data row.
            final int rowStyle = ViewStyler.getColorForStyle(ViewStyler.getMaxValue(this.collectConstraints(index)));
            // Reuse path: only an existing SelectableTableRow is patched in place; any other view,
            // or none, goes to the build path below.
            if (tableRow != null && tableRow instanceof SelectableTableRow) {
                final SelectableTableRow row = (SelectableTableRow) tableRow;
                row.setSelectedState(selected);
                int childIndex = 0;
                boolean noFocusableItems = true;
                // childIndex counts visible columns only, and each cell sits at childIndex + 1
                // behind the placeholder. For example, with visibleColumns {1, 0, 1}, column 2 is
                // child 2.
                for (int column = 0; column < columnCount; ++column) {
                    if (visibleColumns[column] > 0) {
                        LinearLayout cellLayout = (LinearLayout) row.getChildAt(childIndex + 1);
                        // A cell layout with exactly one child is a wrapper; the inner layout
                        // holds the editor at 0 and an optional value text at 1.
                        if (cellLayout.getChildCount() == 1) {
                            cellLayout = (LinearLayout) cellLayout.getChildAt(0);
                        }
                        final View child = cellLayout.getChildAt(0);
                        TextView valueView = null;
                        if (cellLayout.getChildCount() > 1) {
                            valueView = (TextView) cellLayout.getChildAt(1);
                        }
                        // These tags were written when the cell was built and are compared with
                        // current data to decide reuse. A null tag here counts as false, but the
                        // constraint and read-only tags must exist, because unboxing a missing one
                        // throws.
                        final Boolean dummy = (Boolean) child.getTag(R.id.tag_empty_cell);
                        final Boolean highlighted = (Boolean) child.getTag(R.id.tag_highlighted_item);
                        child.getTag(R.id.tag_field_valid);
                        final Boolean hasFocus = (Boolean) child.getTag(R.id.tag_field_focused);
                        byte constraint = (Byte) child.getTag(R.id.tag_constraint);
                        boolean tagEditable = !((Boolean) child.getTag(R.id.tag_editfield_readonly));
                        boolean refresh = false;
                        byte constraint2 = 0;
                        boolean cellEditable = false;
                        String value = null;
                        // If a lookup throws PositionException, the values not yet read keep their
                        // defaults: not dirty, type 0, not editable, null value. Reuse then
                        // succeeds only if the cell was built with type 0 and read-only.
                        try {
                            refresh = data.isCellDirty(index, column);
                            constraint2 = data.getFieldType(index, column);
                            cellEditable = data.isEditable(index, column);
                            value = data.getValueInfo(index, column);
                            // Once one editable input cell is found, the flag stays false and
                            // later columns skip the check.
                            if (noFocusableItems) {
                                final boolean inputCell = data.isInputCell(index, column);
                                final boolean dataEditable = data.isEditable(index, column);
                                // an editable input cell can take the focus
                                noFocusableItems = !(inputCell && dataEditable);
                            }
                        } catch (PositionException ignored) {
                        }
                        View cellView;
                        boolean reused;
                        // Reuse needs all of these: not an empty cell, not dirty, not highlighted,
                        // not focused, and the same field type and editable state as when the cell
                        // was built.
                        if (((dummy == null) || (!dummy)) && (!refresh) && (!((highlighted != null) && highlighted)) && ((hasFocus == null) || (!hasFocus)) && (constraint == constraint2) && (tagEditable == cellEditable)) {
                            cellView = TableUtil.updateTableCell(child, context, editable, data, index, column, settings, formatter, labelCache, itemHelper, itemListener, rowStyle);
                            if (cellView instanceof AutoSuggestEditText2) {
                                ((AutoSuggestEditText2) cellView).refreshText();
                            }
                            reused = true;
                            if (valueView != null) {
                                valueView.setText(value);
                                // A blank value hides the value text with GONE so it takes no
                                // space in the cell.
                                valueView.setVisibility((StringUtils2.isBlank(value)) ? View.GONE : View.VISIBLE);
                                try {
                                    ViewStyler.applyTextViewStyle(valueView, data.getValueInfoColor(index, column), data.getValueInfoStyle(index, column));
                                } catch (PositionException ignored) {
                                }
                            }
                        } else {
                            // Rebuild path: a fresh cell layout is created, and its optional
                            // second child becomes the value view.
                            cellLayout = TableUtil.createCellLayout(context, editable, data, index, column, settings, formatter, labelCache, itemHelper, itemListener, rowStyle, visibleColumns, listener, listener, listener);
                            cellView = cellLayout.getChildAt(0);
                            if (cellLayout.getChildCount() > 1) {
                                valueView = (ValueTextView) cellLayout.getChildAt(1);
                            } else {
                                valueView = null;
                            }
                            reused = false;
                        }

                        // For field types that count as comparison operators, the editor and the
                        // value text are given equal heights.
                        if (TokenClassifier.isComparisonOperator(constraint2) && (cellView != null) && (valueView != null)) {
                            TableUtil.syncTextViewHeights((TextView) cellView, valueView);
                        }
                        // Stores an unmodified auto-suggest cell's text once per cell key; later
                        // binds keep the first stored entry.
                        if ((cellView instanceof AutoSuggestEditText2) && !(((AutoSuggestEditText2) cellView).modified)) {
                            final String key = TableUtil.makeKey(index, column);
                            if (!labelCache.containsKey(key)) {
                                labelCache.put(key, ((AutoSuggestEditText2) cellView).getText().toString());
                            }
                        }
                        // Position tags are rewritten on every bind, because a recycled row may
                        // now show a different data row.
                        TableUtil.tagCellPosition(cellLayout, index, column);
                        if (!reused) {
                            // The rebuilt layout goes into the same child slot, so column order is
                            // kept.
                            row.removeViewAt(childIndex + 1);
                            row.addView(cellLayout, childIndex + 1);
                        }
                        ++childIndex;
                        cellView.setTag(R.id.tag_table_row_idx, new Integer(index));
                        if (valueView != null) {
                            valueView.setTag(R.id.tag_table_row_idx, new Integer(index));
                            TableUtil.tagCellPosition(valueView, index, column);
                        }
                    }
                }
                // Child 0 is the placeholder; its tags are refreshed so DummyFocusListener reports
                // this row's index and keyboard rule.
                final View dummyView = row.getChildAt(0);
                dummyView.setTag(R.id.tag_table_row_idx, index);
                dummyView.setTag(R.id.tag_table_row_no_focusable_items, noFocusableItems);
            } else {
                // Build path: the returned row gets the placeholder and then one cell per visible
                // column appended. It must be a SelectableTableRow, because the IME pass below
                // casts it.
                tableRow = TableUtil.createHeaderCell(context, filter, pos, selected, data.getRowMode());
                // The placeholder has zero width and zero weight, so it takes no horizontal space;
                // the 1 dp padding value becomes its top and bottom margin.
                final TableRow.LayoutParams lp = new TableRow.LayoutParams(0, -1, 0.0f);
                lp.setMargins(0, padding, 0, padding);
                final View dummyView = new View(context);
                dummyView.setLayoutParams(lp);
                dummyView.setTag(R.id.tag_field_dummy, Boolean.TRUE);
                dummyView.setTag(R.id.tag_table_row_idx, index);
                // The placeholder can take focus unless the screen type counts as a clause
                // keyword. A selected row requests focus before the focus listener is attached.
                if (!OperatorTokens.isClauseKeyword(data.getScreenType())) {
                    dummyView.setFocusable(true);
                    dummyView.setFocusableInTouchMode(true);
                    if (selected) {
                        dummyView.requestFocus();
                    }
                    dummyView.setOnFocusChangeListener(new DummyFocusListener(this));
                } else {
                    dummyView.setFocusable(false);
                    dummyView.setFocusableInTouchMode(false);
                }
                ((TableRow) tableRow).addView(dummyView);
                // Same scan as the reuse path: stays true only while no visible cell is an
                // editable input.
                boolean noFocusableItems = true;
                for (int column = 0; column < columnCount; ++column) {
                    if (visibleColumns[column] > 0) {
                        ViewGroup cell = TableUtil.createCellLayout(context, editable, data, index, column, settings, formatter, labelCache, itemHelper, itemListener, rowStyle, visibleColumns, listener, listener, listener);
                        try {
                            // A PositionException skips the height sync and the focus scan for
                            // this column, but the cell is still added.
                            if (TokenClassifier.isComparisonOperator(data.getFieldType(index, column)) && (cell.getChildCount() > 1)) {
                                TableUtil.syncTextViewHeights((TextView) cell.getChildAt(0), (TextView) cell.getChildAt(1));
                            }
                            if (noFocusableItems) {
                                final boolean inputCell = data.isInputCell(index, column);
                                final boolean dataEditable = data.isEditable(index, column);
                                // an editable input cell can take the focus
                                noFocusableItems = !(inputCell && dataEditable);
                            }
                        } catch (PositionException ignored) { }
                        ((ViewGroup) tableRow).addView(cell);
                    }
                }
                dummyView.setTag(R.id.tag_table_row_no_focusable_items, noFocusableItems);
            }
            // The untagged DataIndex keeps both the data index and the position; the keyed tag
            // holds the data index alone.
            tableRow.setTag(new DataIndex(index, pos));
            tableRow.setTag(R.id.tag_table_row_idx, new Integer(index));
            tableRow.setOnClickListener(listener);
            tableRow.setOnLongClickListener(listener);
            // For the last row, the scan runs right to left. The first focusable editor found,
            // either a plain EditText or a TableEditText2's stepper editor, gets action 6, and
            // every other editor gets 5. For example, with focusable editors in columns 1 and 3,
            // column 3 gets 6 and column 1 gets 5.
            if (pos == data.getNavigator().getRowCount() - 1) {
                final ViewGroup row2 = (SelectableTableRow) tableRow;
                final int n2 = row2.getChildCount();
                int focusedIdx = 0;
                for (int column2 = n2 - 1; column2 >= 0; --column2) {
                    final View cell2 = row2.getChildAt(column2);
                    if (cell2 instanceof ViewGroup) {
                        final View cellChild = ((ViewGroup) cell2).getChildAt(0);
                        if ((cellChild instanceof EditText)) {
                            final EditText editText2 = (EditText) cellChild;
                            final boolean cellFocusable = editText2.isFocusable();
                            if (cellFocusable && (focusedIdx == 0)) {
                                focusedIdx = 1;
                                ViewStyler.setImeAction(editText2, 6);
                            } else {
                                ViewStyler.setImeAction(editText2, 5);
                            }
                        } else if ((cellChild instanceof TableEditText2) && (((TableEditText2) cellChild).getStepperEditText() != null)) {
                            TextItemEditText editText2 = ((TableEditText2) cellChild).getStepperEditText();
                            final boolean cellFocusable = editText2.isFocusable();
                            if (cellFocusable && (focusedIdx == 0)) {
                                focusedIdx = 1;
                                ViewStyler.setImeAction(editText2, 6);
                            } else {
                                ViewStyler.setImeAction(editText2, 5);
                            }
                        }
                    }
                }
            } else {
                // For other rows, every plain EditText gets 5; stepper editors are left unchanged.
                final ViewGroup row2 = (SelectableTableRow) tableRow;
                for (int n2 = row2.getChildCount(), column2 = n2 - 1; column2 >= 0; --column2) {
                    final View cell2 = row2.getChildAt(column2);
                    if (cell2 instanceof ViewGroup) {
                        final View cellChild = ((ViewGroup) cell2).getChildAt(0);
                        if ((cellChild instanceof EditText)) {
                            ViewStyler.setImeAction((EditText) cellChild, 5);
                        }
                    }
                }
            }
            // The navigator decides per position whether the default colour is used and which
            // colour it is.
            if (tableRow instanceof SelectableTableRow) {
                ((SelectableTableRow) tableRow).setColors(filter.isVisible(pos), filter.getColorId(pos));
            }
            // Done last, so a reused row is removed and added back into the container.
            rowContainer.removeAllViews();
            rowContainer.addView(tableRow);
        }
    }

    /**
     * Column count and screen flags are read once here, so later changes to the reader's column
     * count go unseen. The visible-columns array is stored by reference.
     */
    public TableAdapter(final Context c, final boolean e2, final DataReader dt, final TableListView _l, final int[] _vc, final ColorScheme cs, final ErrorHandler g2, final ScreenListener sh, final Hashtable<String, String> lc, final ValueCallback3 ih, ControlCallback itemListener) {
        this.context = c;
        this.editable = e2;
        this.data = dt;
        this.listener = _l;
        this.visibleColumns = _vc;
        this.settings = g2;
        this.formatter = sh;
        this.labelCache = lc;
        this.itemHelper = ih;
        this.itemListener = itemListener;
        this.columnCount = this.data.getColumnCount();
        this.compact = (this.data.getScreenType() == 16);
        this.showLabels = this.data.isShowLabels();
        this.background = ViewStyler.createRoundedFilledShape(cs.getBackgroundColor());
        this.style = cs.getBackgroundColor();
        // One dp converted to pixels, used as the placeholder's vertical margin.
        this.padding = (int) DisplayUtils.dpToPx(1.0f);
    }

    /**
     * Gathers the font-colour shade of each visible cell in the data row, skipping cells whose
     * lookup throws; the list is empty when no column is visible or every lookup fails.
     */
    private List<Byte> collectConstraints(final int dataPos) {
        final List<Byte> mask = new ArrayList();
        for (int column = 0; column < this.columnCount; ++column) {
            try {
                if (this.visibleColumns[column] > 0) {
                    mask.add(this.data.getFontColor(dataPos, column).shade);
                }
            } catch (PositionException ignored) {
            }
        }
        return mask;
    }

    /**
     * Returns the data row index at this position as the item id.
     */
    @Override
    public final long b(final int position) {
        return data.getNavigator().rowIndex[position];
    }

    /**
     * Returns the navigator's header flag for the position.
     */
    @Override
    public final int a(final int position) {
        return data.getNavigator().headerFlags[position];
    }

    /**
     * Reports the navigator's row count, or 0 when no column is visible, so a table with every
     * column hidden shows no rows.
     */
    @Override
    public final int a() {
        boolean isVisible = false;
        for (int i = 0; i < visibleColumns.length; ++i) {
            if (visibleColumns[i] > 0){
                isVisible = true;
                break;
            }
        }
        return isVisible ? data.getNavigator().getRowCount() : 0;
    }
}
