package com.zenlaro.client.android.ui.table;

import android.view.View;

/**
 * Callbacks that the table raises for cell edits, errors, row and field clicks, and detail
 * actions.
 */
public interface TableActionListener {

    void onCellChanged(int dataPos, int column, String value);

    void showErrors(String[] messages);

    void onRowClick(int dataPos);

    void onRowDetail(int dataPos);

    void setDetailButtonEnabled(boolean flag);

    void onCellSelected(int dataPos, int columnIndex);

    void onFieldClick(View v, String role);

    void onFieldLongClick(View v, String role);

    void onRowLongClick(final int dataPos);

}
