/*
 * Handles keyboard actions for a table cell field and reads the column from the view's GridPoint
 * tag. On Next it returns false, so the system moves focus, when a later cell in the row has a
 * focusable first child; otherwise it hands the cell to cellCallback.onCellLongClick. Done clears
 * focus and hides the keyboard, and Previous is passed to KeyboardUtils.focusNextField. Without a
 * GridPoint tag, or for any other action, it returns false.
 */
package com.zenlaro.client.android.ui.commons.edittext;

import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class TableEditorActionListener implements TextView.OnEditorActionListener {
    final TableAutoSuggestEditText editText;

    TableEditorActionListener(TableAutoSuggestEditText editText) {
        this.editText = editText;
    }

    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean result = false;
        GridPoint gridPoint = (GridPoint)v.getTag();
        if (EditorInfo.IME_ACTION_NEXT == actionId && null != gridPoint) {
            // Expects the field's grandparent to be the table row, with each cell a container
            // holding the field.
            SelectableTableRow selectableTableRow = (SelectableTableRow) v.getParent().getParent();
            int childCount = selectableTableRow.getChildCount();
            int firstColumnWithFocus = gridPoint.column + 1;

            if (firstColumnWithFocus < childCount) {
                // Checks children from index column+2 through the last one; for column 1 in a row
                // of 6 children, that is children 3, 4 and 5.
                for(int i=firstColumnWithFocus; i<childCount-1;i++) {
                    if (selectableTableRow.getChildAt(i + 1) instanceof ViewGroup) {
                        ViewGroup cell = (ViewGroup) selectableTableRow.getChildAt(i + 1);
                        if (0<cell.getChildCount() && cell.getChildAt(0).isFocusable()) {
                            return false;
                        }
                    }
                }
            }

            // No later focusable cell was found, so the callback handles the move and the action
            // counts as consumed.
            if (null != editText.cellCallback) {
                editText.cellCallback.onCellLongClick(v);
                result = true;
            }
        } else if (EditorInfo.IME_ACTION_DONE == actionId && null != gridPoint) {
            editText.clearFocus();
            KeyboardUtils.hideKeyboardFor(v);
        } else if (EditorInfo.IME_ACTION_PREVIOUS == actionId && null != gridPoint) {
            return KeyboardUtils.focusNextField(v, actionId);
        }
        return result;
    }
}
