/*
 * Listens for focus on a row's placeholder view and, when that view gains focus, reports the row
 * index from its tag to the table as the selected row.
 */
package com.zenlaro.client.android.ui.table;

import android.view.View;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class DummyFocusListener implements View.OnFocusChangeListener {

    final TableAdapter adapter;

    DummyFocusListener(final com.zenlaro.client.android.ui.table.TableAdapter tableAdapter) {
        adapter = tableAdapter;
    }

    public final void onFocusChange(final View v, final boolean hasFocus) {
        String msg = "dummyTableView: isInTouchMode:" + v.isInTouchMode() + " isInEditMode:" + v.isInEditMode();
        if (hasFocus) {
            adapter.listener.onRowSelected(((Integer) v.getTag(R.id.tag_table_row_idx)));
            // The adapter sets this tag to true when no cell in the row is an editable input, so
            // no editor needs the keyboard; the tag must be present, because unboxing a missing
            // one throws.
            if ((Boolean) v.getTag(R.id.tag_table_row_no_focusable_items)) {
                KeyboardUtils.hideKeyboardFor(v);
            }
        }
    }
}
