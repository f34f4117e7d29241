/*
 * Callbacks for clicks, long clicks, text edits and row selection that come from individual table
 * cells.
 */
package com.zenlaro.client.android.ui.table;

import android.view.View;

public interface TableCellCallback {

    void onCellClick(View v);

    void onCellLongClick(View v);

    void onTextCommitted(View v, String newValue);

    void onTextChanged(View v, String newValue);

    void onRowSelected(int dataPos);
}
