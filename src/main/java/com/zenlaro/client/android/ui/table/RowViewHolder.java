/*
 * Holds an inflated table row item and the linear layout inside it that the adapter fills with the
 * row it binds.
 */
package com.zenlaro.client.android.ui.table;

import android.support.v7.widget.cx;
import android.view.View;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.johndeere.R;

public final class RowViewHolder extends cx {

    final TableAdapter adapter;
    public LinearLayout rowLayout;

    public RowViewHolder(final com.zenlaro.client.android.ui.table.TableAdapter tableAdapter, final View itemView) {
        super(itemView);
        this.adapter = tableAdapter;
        // The layout must contain a LinearLayout with this id, since the adapter reads rowLayout
        // without checking it.
        this.rowLayout = (LinearLayout)itemView.findViewById(R.id.tableRowLayout);
    }
}
