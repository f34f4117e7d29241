/*
 * Edit text used as a stepper row's value field: each validation pass refreshes the owning row's
 * error state, then reports the text to the row's listener when valid and notifyOnChange is set,
 * or when invalid in table form.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;

final class StepperEditText extends TextItemEditText {
    final TextItemRow owner;

    StepperEditText(TextItemRow owner, Context context) {
        super(context);
        this.owner = owner;
    }

    @Override
    public final void validate2(boolean changed) {
        this.owner.updateErrorState();
        if (this.valid && this.owner.notifyOnChange) {
            this.owner.valueChangeListener.onValueBound(this.owner, this.getText().toString());
        } else if (!this.valid && this.owner.isStepperInTableForm()) {
            this.owner.valueChangeListener.onValueBound(this.owner, this.getText().toString());
        }

    }
}
