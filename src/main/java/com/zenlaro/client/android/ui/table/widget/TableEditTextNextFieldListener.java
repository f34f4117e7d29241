/*
 * Handles editor actions for the editable field inside a TableEditText2, using the GridPoint tag
 * on the field's parent row. On Next it lets the system move focus when a later cell in the same
 * SelectableTableRow can take it. Otherwise it reports the row as long-clicked and consumes the
 * action.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewSpanUtils;

final class TableEditTextNextFieldListener implements TextView.OnEditorActionListener {
    final TableEditText2 editField;

    TableEditTextNextFieldListener(TableEditText2 editField) {
        this.editField = editField;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int editorAction, KeyEvent keyEvent) {
        // The GridPoint comes from the parent view's plain tag, which TableEditText2.setTag also
        // copies to its children.
        GridPoint gridPoint = (GridPoint) ((View) textView.getParent()).getTag();
        if (editorAction == 5 && gridPoint != null) {
            // Without a SelectableTableRow ancestor the action falls through and false is
            // returned.
            View bestTableRow = ViewSpanUtils.findParentOfType(textView, SelectableTableRow.class);
            if (bestTableRow != null) {
                SelectableTableRow tableRow = (SelectableTableRow) bestTableRow;
                int childCount = tableRow.getChildCount();

                // let the default handling move on if a later cell in the row can take focus
                for (int i = gridPoint.column + 1; i < childCount - 1; ++i) {
                    if(tableRow.getChildAt(i + 1) instanceof ViewGroup) {
                        ViewGroup rowChild = (ViewGroup) tableRow.getChildAt(i + 1);
                        if (rowChild.getChildCount() > 0) {
                            View fieldView = rowChild.getChildAt(0);
                            if (fieldView.isFocusable()) {
                                return false;
                            }
                        }
                    }
                }

                // No later cell can take focus, so the row is passed to onCellLongClick and the
                // action is consumed. Without a listener, false is returned.
                if (this.editField.tableFieldSelectListener != null) {
                    this.editField.tableFieldSelectListener.onCellLongClick((View) textView.getParent());
                    return true;
                }
            }
        } else if (editorAction == 7 && gridPoint != null) {
            // Previous (7) is left to KeyboardUtils, whose result is returned as the handled flag.
            return KeyboardUtils.focusNextField(textView, editorAction);
        }

        return false;
    }
}
