/*
 * Runnable that scrolls the document page controller to its targetRowIdx row and then updates its
 * layout, in that order.
 */
package com.zenlaro.client.android.screens;

final class PageRefreshRunnable implements Runnable {
    final DocumentPageController owner;

    PageRefreshRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.scrollToRow(this.owner.targetRowIdx);
        this.owner.updateLayout();
    }
}
