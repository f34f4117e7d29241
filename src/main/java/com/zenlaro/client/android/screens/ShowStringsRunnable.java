/*
 * Runnable that hands a fixed array of strings to the controller's showStrings when run.
 */
package com.zenlaro.client.android.screens;

final class ShowStringsRunnable implements Runnable {
    final DocumentPageController owner;
    final String[] items;

    ShowStringsRunnable(DocumentPageController owner, String[] items) {
        this.owner = owner;
        this.items = items;
    }

    @Override
    public final void run() {
        this.owner.showStrings(this.items);
    }
}
