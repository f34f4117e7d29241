/*
 * Pairs a label item with a mutable selected flag, starting selected when the item itself is.
 */
package com.zenlaro.client.android.ui.commons.dropdown;

import com.bridelin.zenlaro.client.g.form.LabelItem;

public final class AnswerItemState {

    public boolean selected;

    public LabelItem item;

    public AnswerItemState(LabelItem li) {

        item = li;

        if (item.selected)
            selected = true;

    }
}
