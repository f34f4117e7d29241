package com.zenlaro.client.android.ui.commons.dropdown;

import com.bridelin.app.icons.Density;
import com.zenlaro.client.android.ui.util.TextViewUtils;

/**
 * Truncates the owner's full value again to fit its measured width, using the same width formula
 * as onLayout, so the shown text matches the view size after a configuration change.
 */
final class TextTruncateRunnable implements Runnable {

    final DropDownEditText owner;

    TextTruncateRunnable(DropDownEditText owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        int width = owner.getMeasuredWidth() - owner.getPaddingLeft() * 2 - owner.getPaddingRight() - Density.density2.scale(owner.getResources().getDisplayMetrics().density);
        String text = TextViewUtils.ellipsize(owner, width, owner.dropDownValue);
        owner.setText(text);
    }
}
