/*
 * Global focus listener that, when focus lands on a view that takes no text input, posts a
 * FocusedViewRunnable to the owner to hide the soft keyboard for that view.
 */
package com.zenlaro.client.android.screens;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;

final class FocusChangeListener implements ViewTreeObserver.OnGlobalFocusChangeListener {
    final TableScreenView owner;

    FocusChangeListener(TableScreenView owner) {
        this.owner = owner;
    }

    @Override
    public final void onGlobalFocusChanged(View oldFocus, View newFocus) {
        // Hide the soft keyboard when focus moves to a view that takes no text input.
        if (newFocus != null && !(newFocus instanceof EditText) && !(newFocus instanceof TextItemRow) && newFocus.getTag(R.id.tag_field_dummy) == null) {
            // Posting runs the hide later from the owner's message queue, not inside the focus
            // callback; views tagged with tag_field_dummy are skipped above and keep the keyboard.
            this.owner.post(new FocusedViewRunnable(this, newFocus));
        }
    }
}
