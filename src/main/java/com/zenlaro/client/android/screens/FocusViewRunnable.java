/*
 * Runnable that requests focus for a given table row when run, so the focus request can be posted
 * for later.
 */
package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.ui.table.SelectableTableRow;

final class FocusViewRunnable implements Runnable {
    final DocumentPageController owner;
    final SelectableTableRow tableView;

    FocusViewRunnable(DocumentPageController owner, SelectableTableRow tableView) {
        this.owner = owner;
        this.tableView = tableView;
    }

    @Override
    public final void run() {
        this.tableView.requestFocus();
    }
}
