/*
 * Holds one list row: it finds the row's tableRowLayout, attaches a RowClickHandler to it, and
 * gives it a state-dependent background built from transparent and the table's base color.
 * TableRowAdapter later places the bound SelectableTableRow inside rowLayout.
 */
package com.zenlaro.client.android.ui.tableview;

import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.cx;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.ViewStyleFactory;

public final class TableRowHolder extends cx {

    final TableRowAdapter adapter;
    public LinearLayout rowLayout;


    public TableRowHolder(final TableRowAdapter adapter, View itemView) {

        super(itemView);
        this.adapter = adapter;

        this.rowLayout = (LinearLayout) itemView.findViewById(R.id.tableRowLayout);
        this.rowLayout.setOnClickListener(new RowClickHandler(this, adapter));

        StateListDrawable rowStateBG = ViewStyleFactory.createTintedStateDrawable(R.color.transparent, adapter.table.getColorScheme()
                .getBaseColor(), true);

        ViewUtils.setBackground(rowLayout, rowStateBG);
    }
}
