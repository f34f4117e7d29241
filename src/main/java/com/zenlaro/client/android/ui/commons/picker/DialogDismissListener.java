/*
 * Dismiss hook for a DateTimeEditText picker that clears the field's focus after any dismissal,
 * unless a hardware keyboard is present, in which case focus stays on the field.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.content.DialogInterface;
import android.util.Log;

import com.zenlaro.client.android.ui.util.KeyboardUtils;

final class DialogDismissListener implements DialogInterface.OnDismissListener {
    final DateTimeEditText editText;

    DialogDismissListener(DateTimeEditText dateTimeEditText) {
        this.editText = dateTimeEditText;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        Log.i("movii", "onDismiss");
        if (!KeyboardUtils.hasHardwareKeyboard(this.editText.getContext())) {
            this.editText.clearFocus();
        }
    }
}
