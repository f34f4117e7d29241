/*
 * Runnable that turns its stored row position into a list position through the screen navigator
 * and scrolls the table there, skipping the scroll while the table is null.
 */
package com.zenlaro.client.android.screens;

final class ShowPositionRunnable implements Runnable {
    final TableScreenView owner;
    final int position;

    ShowPositionRunnable(TableScreenView owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public final void run() {
        if (this.owner.table != null) {
            this.owner.table.scrollToListPosition(this.owner.screenData.getNavigator().indexOf(this.position));
        }
    }
}
