/*
 * The editable field that TableEditText2 uses for item type 21. Validation refreshes the owning
 * row's error state, then reports the text to the row's table callback as committed or merely
 * changed.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;

import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;

final class TableEditTextField extends TextItemEditText {
    final TableEditText2 tableEditText;
    final boolean notifyValueChange;

    TableEditTextField(TableEditText2 table, Context context, boolean notifyValueChange) {
        super(context);
        this.tableEditText = table;
        this.notifyValueChange = notifyValueChange;
    }

    @Override
    public final void validate2(boolean effectAllowed) {
        this.tableEditText.updateErrorState();
        // Follows the same steps as TableEditText2.refresh but uses this field's own valid flag
        // and valueCallback. The notify flag is copied from the row when the field is built.
        if (this.valid) {
            this.tableEditText.tableFieldSelectListener.onTextCommitted(this.tableEditText, this.getText().toString());
            if (this.notifyValueChange) {
                this.valueCallback.onValueBound(this.tableEditText, this.getText().toString());
            }
        } else {
            this.tableEditText.tableFieldSelectListener.onTextChanged(this.tableEditText, this.getText().toString());
        }

    }
}
