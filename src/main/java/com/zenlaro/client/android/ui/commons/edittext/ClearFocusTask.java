/*
 * Clears focus from the given field when run, so it can be posted to run in a later UI pass.
 */
package com.zenlaro.client.android.ui.commons.edittext;

final class ClearFocusTask implements Runnable {
    final CustomEditText view;

    ClearFocusTask(CustomEditText view) {
        this.view = view;
    }

    public final void run() {
        view.clearFocus();
    }
}
