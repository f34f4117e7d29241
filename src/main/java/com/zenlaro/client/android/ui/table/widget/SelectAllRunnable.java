/*
 * A Runnable that selects all text in the TableEditText it was built with whenever it runs.
 */
package com.zenlaro.client.android.ui.table.widget;

final class SelectAllRunnable implements Runnable {
    final TableEditText editText;

    SelectAllRunnable(TableEditText editText) {
        this.editText = editText;
    }

    @Override
    public final void run() {
        this.editText.selectAll();
    }
}
