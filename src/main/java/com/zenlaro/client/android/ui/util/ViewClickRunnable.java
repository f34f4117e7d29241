/*
 * Performs a click on the held view when run, as when posted with a delay.
 */
package com.zenlaro.client.android.ui.util;

import android.view.View;

final class ViewClickRunnable implements Runnable {
    final View view;

    ViewClickRunnable(final View view) {
        this.view = view;
    }

    @Override
    public final void run() {
        view.performClick();
    }
}
