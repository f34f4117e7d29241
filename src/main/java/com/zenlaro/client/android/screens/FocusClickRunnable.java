/*
 * Runs later to give the stored view focus and then fire its click listener, in that order.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

final class FocusClickRunnable implements Runnable {

    final MultiTextScreenView owner;
    final View view;

    FocusClickRunnable(MultiTextScreenView owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.requestFocus();
        this.view.callOnClick();
    }
}
