/*
 * Click listener for an info screen item text that sends event 215 through the owning InfoScreen.
 */
package com.zenlaro.client.android.screen;

import android.view.View;

final class ItemTextClickListener implements View.OnClickListener {
    final InfoScreen owner;

    ItemTextClickListener(InfoScreen screen) {
        owner = screen;
    }

    @Override
    public final void onClick(View view) {
        owner.sendEvent(215);
    }
}
