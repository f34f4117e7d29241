/*
 * Applies a screen result on the ScreenManager. It dismisses the dialog, then sets up side
 * navigation when orientationMode is 2 and a Group item has side nav enabled. Next it forwards
 * item and result to the active screen and plays the item's level sound.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.view.Group;

final class ResultRunnable implements Runnable {
    final ScreenManager owner;
    final ScreenProvider item;
    final Completable result;

    ResultRunnable(ScreenManager screenManager, ScreenProvider item, Completable result) {
        this.owner = screenManager;
        this.item = item;
        this.result = result;
    }

    @Override
    public final void run() {
        owner.dismissDialog();
        if (owner.orientationMode == 2 && (this.item instanceof Group) && ((Group) this.item).isSideNavEnabled()) {
            owner.setupSideNav();
        }
        // A null item skips both, but the background is still applied.
        if (this.item != null) {
            owner.activeScreen.onFragmentEvent(this.item, this.result);
            ScreenManager.playLevelSound(this.owner, item.getScreen());
        }
        owner.applyBackground();
    }
}
