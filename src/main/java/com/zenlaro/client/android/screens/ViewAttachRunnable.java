package com.zenlaro.client.android.screens;

import android.view.View;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class ViewAttachRunnable implements Runnable {
    final TableScreenView owner;
    final View view;
    final int fieldIndex;

    ViewAttachRunnable(TableScreenView owner, View view2, int fieldIndex) {
        this.owner = owner;
        this.view = view2;
        this.fieldIndex = fieldIndex;
    }

    @Override
    public final void run() {
        // Focuses the view, then shows the keyboard for the value type of the cell at the selected row
        // and fieldIndex.
        this.view.requestFocus();
        try {
            KeyboardUtils.showKeyboardForType(this.view, this.owner.screenData.getValueType(this.owner.selectedRowIdx, this.fieldIndex));
        } catch (PositionException e) {
            // If the cell position is invalid, the stack trace is printed and focus stays on the
            // view.
            e.printStackTrace();
        }
    }
}
