/*
 * Focus listener for table rows. When a row gains focus it tells the controller to select that
 * row, and it hides the keyboard if the row is tagged as having no focusable items.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class TableRowFocusListener implements View.OnFocusChangeListener {
    final DocumentPageController owner;

    TableRowFocusListener(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View row, boolean hasFocus) {
        new StringBuilder("dummyTableView: isInTouchMode:").append(row.isInTouchMode()).append(" isInEditMode:").append(row.isInEditMode());
        if (hasFocus) {
            // Each row must carry an Integer index tag and a Boolean no-focusable-items tag; a
            // missing tag fails when it is unboxed.
            this.owner.selectRow(((Integer)row.getTag(R.id.tag_table_row_idx)).intValue());
            Object tagValue = row.getTag(R.id.tag_table_row_no_focusable_items);
            if (((Boolean)tagValue).booleanValue()) {
                KeyboardUtils.hideKeyboardFor(row);
            }
        }

    }
}
