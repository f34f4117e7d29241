/*
 * Callbacks from the table to its owner for cell edits, searches, row selection, entry validation,
 * the detail button and column sorting.
 */
package com.zenlaro.client.android.ui.table;

import android.view.View;

public interface TableActionListener {

    void onCellChanged(int dataPos, int column, String value);

    void onSearch(String[] messages);

    void selectRow(int dataPos);

    void reselectRow(int dataPos);

    void setDetailButtonEnabled(boolean flag);

    void onCellSelected(int dataPos, int columnIndex);

    void onInvalidEntry(View v, String role);

    void onValidEntry(View v, String role);

    void sortByColumn(final int dataPos);

}
