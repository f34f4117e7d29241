/*
 * Handles keyboard editor actions for a search field by either dropping its focus or moving focus
 * onward.
 */
package com.zenlaro.client.android.ui.table;

import android.view.KeyEvent;
import android.widget.TextView;

import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class EditorActionHandler implements TextView.OnEditorActionListener {

    final SearchEditText editField;

    EditorActionHandler(final SearchEditText editText) {
        editField = editText;
    }

    public final boolean onEditorAction(final TextView v, final int id, final KeyEvent event) {
        // Action id 6 clears focus from the search field, and every other id goes to
        // focusNextField; returning false leaves the event unconsumed.
        if (id == 6) {
            editField.clearFocus();
        } else {
            KeyboardUtils.focusNextField(v, id);
        }
        return false;
    }
}
