/*
 * Runnable that asks the screen context to show a choice, passing an IndexFlag built from the
 * current screen's id.
 */
package com.zenlaro.client.android.screens;

import com.bridelin.zenlaro.client.form.events.IndexFlag;

final class OpenRequestRunnable implements Runnable {
    final TableScreenView owner;

    OpenRequestRunnable(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        this.owner.screenContext.showChoice(new IndexFlag(this.owner.screenData.getScreenId()));
    }
}
