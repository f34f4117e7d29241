/*
 * Runnable that closes the owner's table dialog if it is showing, then hides the table and clears
 * its adapter; each step is skipped while its field is null.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

final class DismissRunnable implements Runnable {
    final TableScreenView owner;

    DismissRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (this.owner.tableDialog != null && this.owner.tableDialog.isShowing()) {
            this.owner.tableDialog.dismiss();
        }
        if (this.owner.table != null) {
            this.owner.table.setVisibility(View.GONE);
            this.owner.table.clearAdapter();
        }
    }
}
