/*
 * After a layout pass, shortens a non-wrapping column header label to the width it actually
 * received and then stops listening; when wrapping is on it does nothing.
 */
package com.zenlaro.client.android.ui.table;

import android.view.ViewTreeObserver;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.util.TextViewUtils;

final class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final TableColumnHeader header;

    HeaderLayoutListener(final TableColumnHeader columnHeader) {
        header = columnHeader;
    }

    public final void onGlobalLayout() {
        if (!header.wrapText) {
            final ViewTreeObserver viewTreeObserver = header.label.getViewTreeObserver();
            // Removed before the text changes, so the setText below, which requests another
            // layout, does not run this adjustment again.
            ViewUtils.removeOnGlobalLayoutListener(viewTreeObserver, this);
            // Text width is the measured width minus horizontal padding; for example, 200 - 16 - 8
            // gives 176 px.
            final int actualWidth = header.label.getMeasuredWidth() - header.label.getPaddingLeft() - header.label.getPaddingRight();
            final String measuredText = TextViewUtils.ellipsize(header.label, actualWidth, null);
            if (measuredText.trim().length() < 4) {
                // Header text is too short, display it completely instead of ellipsizing it.
                header.label.setEllipsize(null);
            } else {
                header.label.setText(measuredText);
            }
        }
    }
}
