/*
 * Shared focus listener for table cells. When a cell gains focus, it first has the table commit
 * pending values. It then passes the event to the view itself when that view is a drop-down
 * filter, date filter, option text field or search field.
 */
package com.zenlaro.client.android.ui.table;

import android.view.View;

import com.zenlaro.client.android.ui.table.widget.input.DateFilterField;
import com.zenlaro.client.android.ui.table.widget.input.DropDownFilterField;
import com.zenlaro.client.android.ui.table.widget.input.OptionTextField;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;

final class TableFocusListener implements View.OnFocusChangeListener {

    final TableListView table;

    TableFocusListener(TableListView tableListView) {
        table = tableListView;
    }

    public final void onFocusChange(final View v, final boolean hasFocus) {
        final String tag = TableListView.TAG;
        if (hasFocus) {
            // The commit happens only when focus is gained and always before the view's own
            // handler runs.
            table.commitPendingValues();
        }
        // Checks run in a fixed order and stop at the first match; a view of none of these types
        // gets only the commit.
        if (v instanceof DropDownFilterField) {
            ((DropDownFilterField) v).onFocusChange(v, hasFocus);
            return;
        }
        if (v instanceof DateFilterField) {
            ((DateFilterField) v).onFocusChange(v, hasFocus);
            return;
        }
        if (v instanceof OptionTextField) {
            ((OptionTextField) v).onFocusChange(v, hasFocus);
            return;
        }
        if (v instanceof SearchEditText) {
            ((SearchEditText) v).onFocusChange(v, hasFocus);
        }
    }
}
