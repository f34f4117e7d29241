/*
 * An icon button used as a table cell. A click reports the cell to the table, hides the keyboard,
 * briefly takes and drops focus, and then sends a null value to the value listener.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.view.View;

import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButtonItem;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class TableIconButton extends IconButtonItem {
    private TableCellCallback tableFieldSelectListener;
    private long lastFocusTime = 0;

    public TableIconButton(Context context, byte tile, ValueProvider tileSet, boolean selected) {
        super(context, false, tile, tileSet, selected);
    }

    public final void setTableFieldSelectListener(TableCellCallback tableFieldSelectListener) {
        this.tableFieldSelectListener = tableFieldSelectListener;
    }

    @Override
    public final void onClick(View view) {
        // The table is told about the click before any focus change or value report.
        if(this.tableFieldSelectListener != null) {
            this.tableFieldSelectListener.onCellClick(this);
        }

        KeyboardUtils.hideKeyboardFor(view);
        // With a null view, the rest runs only when the button is not selectable. With a non-null
        // view it always runs.
        if(view != null || !this.selectable) {
            if(view != null && !view.hasFocus()) {
                // Taking focus from touch and clearing it right away makes the previously focused
                // view lose focus, so its focus-loss handling runs, and leaves nothing focused on
                // this button.
                this.requestFocusFromTouch();
                this.clearFocus();
            }

            if(this.valueChangeListener != null) {
                // The callback gets null as the value, so it learns of the click but not of any
                // content.
                this.valueChangeListener.onValueBound(this, null);
            }
        }

    }
}
