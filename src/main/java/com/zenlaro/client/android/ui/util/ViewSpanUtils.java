/*
 * Finds an ancestor view of an exact class and builds text with a leading icon span.
 */
package com.zenlaro.client.android.ui.util;

import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.View;

import com.zenlaro.client.android.CenteredImageSpan;

public final class ViewSpanUtils {
    public static View findParentOfType(final View margin, final Object cls) {
        View out = margin;
        try {
            // Compares exact classes, so subclasses do not match and the starting view itself can
            // match. Reaching a parent that is not a View throws, which yields null.
            while (out != null && out.getClass() != cls) {
                out = (View) out.getParent();
            }
        } catch (final Exception e) {
            out = null;
        }
        return out;
    }

    public static Spannable createIconText(
            final String text,
            final Drawable icon,
            final View targetView) {
        // The icon span replaces the first space and the second separates icon from text. The icon
        // state is copied from the background so it shows the same pressed or focused state.
        final Spannable iconText = new SpannableString("  " + text);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        iconText.setSpan(new CenteredImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (targetView.getBackground() != null) {
            icon.setState(targetView.getBackground().getState());
        }
        return iconText;
    }
}
