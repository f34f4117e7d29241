/*
 * Handles keyboard editor actions for a TableEditText whose own tag holds a GridPoint. Next (5)
 * moves to the following cell through TableUtil. Done (6) clears focus and hides the keyboard.
 * Previous (7) is handed to KeyboardUtils.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class TableEditTextEditorListener implements TextView.OnEditorActionListener {
    final TableEditText editText;

    TableEditTextEditorListener(TableEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int editorAction, KeyEvent keyEvent) {
        // The tag is null when the view is not placed in a table. In that case no action is taken
        // and false is returned, so the system's default handling still applies.
        GridPoint gridPoint = (GridPoint)textView.getTag();
        boolean focused = false;
        if(editorAction == 5 && gridPoint != null) {
            focused = TableUtil.focusNextCell(textView, gridPoint, this.editText.fieldSelectListener);
        } else {
            if(editorAction == 6 && gridPoint != null) {
                this.editText.clearFocus();
                KeyboardUtils.hideKeyboardFor(textView);
            } else if(editorAction == 7 && gridPoint != null) {
                return KeyboardUtils.focusNextField(textView, editorAction);
            }
        }

        // True only when focusNextCell moved focus. Done returns false even after clearing focus.
        return focused;
    }
}
