package com.bridelin.zenlaro.client.ui.screen.data;

import com.bridelin.zenlaro.client.g.form.LabelSpec;

/**
 * The rows of a table screen read by row index: their groups, labels, options and check state.
 */
public interface ValidatedAnswerView {
    boolean getSecondaryChildren(byte group);

    int getRowCount(int index);

    LabelSpec[] getSubItems(int index);

    LabelSpec getItem(int index);

    byte getAlignment(int index);

    int getColumnCount(int index);

    int[] getOrders(int index);

    String[] getOptions(int index);

    String getText(int index);

    boolean isEnabled(int index);

    boolean isChecked(int index);
}
