/*
 * Runnable posted by FocusNavigator.focusLater that requests focus for one view when the view's
 * queue runs it, after the key callback that triggered it has returned.
 */
package com.zenlaro.client.android;

import android.view.View;

final class FocusRequester implements Runnable {
    final View view;
    final FocusNavigator navigator;

    FocusRequester(FocusNavigator navigator, View view) {
        this.navigator = navigator;
        this.view = view;
    }

    @Override
    public final void run() {
        this.view.requestFocus();
    }
}
