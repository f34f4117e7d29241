/*
 * Runnable that maps anchorRowIdx to a list position through the navigator, scrolls the table
 * there, then sets anchorRowIdx to -1 so the anchor is used once.
 */
package com.zenlaro.client.android.screens;

final class ReloadRunnable implements Runnable {
    final TableScreenView owner;

    ReloadRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        int position = this.owner.screenData.getNavigator().indexOf(this.owner.anchorRowIdx);
        this.owner.table.scrollToListPosition(position);
        this.owner.anchorRowIdx = -1;
    }
}
