/*
 * When run, closes any pop-up opened by the table's cell views: date-time editors dismiss their
 * picker, and drop-down filter fields close their dialog if it is showing.
 */
package com.zenlaro.client.android.ui.table;

import android.view.View;

import com.zenlaro.client.android.ui.commons.picker.DateTimeEditText;
import com.zenlaro.client.android.ui.commons.dropdown.DropDownEditText;
import com.zenlaro.client.android.ui.table.widget.input.DropDownFilterField;

final class DismissPopupsRunnable implements Runnable {

    final TableListView table;

    DismissPopupsRunnable(TableListView tableListView) {
        table = tableListView;
    }

    public final void run() {
        // Does nothing while the table has no cell views; drop-down edit texts and views of any
        // other type are skipped.
        if (table.cellViews != null) {
            for (int i = 0; i < table.cellViews.length; i++) {
                final View view = table.cellViews[i];
                if (!(view instanceof DropDownEditText)) {
                    if (view instanceof DateTimeEditText) {
                        ((DateTimeEditText) view).dismissPicker();
                    } else if (view instanceof DropDownFilterField) {
                        DropDownFilterField widget = (DropDownFilterField) view;
                        // Only a dialog that exists and is still showing is dismissed, so a field
                        // that never opened one is left alone.
                        if ((widget.dialog != null) && widget.dialog.isShowing()) {
                            widget.dialog.dismiss();
                        }
                    }
                }
            }
        }
    }
}
