/*
 * Forwards a tap on a row's layout to the adapter's rowClickListener, passing the layout's first
 * child, which is the row view placed there when the row was bound. An empty layout is ignored,
 * and rowClickListener must be set before any row is tapped.
 */
package com.zenlaro.client.android.ui.tableview;

import android.view.View;
import android.widget.LinearLayout;

final class RowClickHandler implements View.OnClickListener {


    final TableRowHolder holder;
    final TableRowAdapter adapter;

    RowClickHandler(TableRowHolder holder, TableRowAdapter adapter) {

        this.holder = holder;
        this.adapter = adapter;
    }//end constructor


    @Override
    public final void onClick(View v) {

        if (((LinearLayout) v).getChildCount() > 0) {
            this.holder.adapter.rowClickListener.onCellClick(((LinearLayout) v).getChildAt(0));
        }//end if


    }//end method

}//end class
