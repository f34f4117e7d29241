/*
 * Runnable that, when run, sends an IndexFlag for the controller's current screen id to the screen
 * context's showChoice.
 */
package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.form.events.IndexFlag;

final class PostScreenEventRunnable implements Runnable {
    final DocumentPageController owner;

    PostScreenEventRunnable(DocumentPageController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        IndexFlag tableEvent = new IndexFlag(this.owner.screen.getScreenId());
        this.owner.screenContext.showChoice(tableEvent);
    }
}
