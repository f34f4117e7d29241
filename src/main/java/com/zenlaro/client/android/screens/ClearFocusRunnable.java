/*
 * Runnable that toggles the soft keyboard when run; it holds a page controller and a view but its
 * run method uses neither.
 */
package com.zenlaro.client.android.screens;

import android.view.View;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class ClearFocusRunnable implements Runnable {
    final DocumentPageController owner;
    final View view;

    ClearFocusRunnable(DocumentPageController owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        KeyboardUtils.toggleKeyboard();
    }
}
