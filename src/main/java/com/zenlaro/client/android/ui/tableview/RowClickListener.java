/*
 * Receives the row view of a tapped table row from RowClickHandler.
 */
package com.zenlaro.client.android.ui.tableview;

import android.view.View;

public interface RowClickListener {

    void onCellClick(View view);


}
