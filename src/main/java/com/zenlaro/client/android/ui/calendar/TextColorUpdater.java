/*
 * Runnable posted by DatePickerView.setCurrentDayColor that restyles the date label on the UI
 * thread. When enabled it uses the color scheme's current-day color for both the text and a
 * rounded outline background; otherwise it goes back to the colors.argb text color and removes the
 * background by setting resource 0.
 */
package com.zenlaro.client.android.ui.calendar;

import android.graphics.drawable.ShapeDrawable;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

final class TextColorUpdater implements Runnable {
    final DatePickerView owner;
    final boolean enabled;

    TextColorUpdater(DatePickerView owner, boolean enabled) {
        this.owner = owner;
        this.enabled = enabled;
    }

    @Override
    public final void run() {
        if (this.enabled) {
            this.owner.dateText.setTextColor(this.owner.displayConfig.getCurrentDayColor());
            ShapeDrawable background = ViewStyler.createRoundedOutline(this.owner.displayConfig.getCurrentDayColor(), 2.0F);
            ViewUtils.setBackground(this.owner.dateText, background);
        } else {
            this.owner.dateText.setTextColor(this.owner.colors.argb);
            this.owner.dateText.setBackgroundResource(0);
        }

    }
}
