/*
 * Shortens a string to fit one line of a TextView's width in pixels, ending with an ellipsis.
 */
package com.zenlaro.client.android.ui.util;

import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

public final class TextViewUtils {
    public static String ellipsize(final TextView view, final int width, final String textParam) {
        view.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        final int originalViewHeight = view.getMeasuredHeight();
        view.setLines(1);
        view.setSingleLine(true);
        // Keeps the view at least as tall as it measured before being switched to a single line,
        // so it does not shrink.
        view.setMinimumHeight(originalViewHeight);

        final String text;

        if (textParam == null) {
            text = view.getText().toString();
        } else {
            text = textParam;
        }

        final int len = text.length();
        final TextUtils.TruncateAt at = TextUtils.TruncateAt.END;
        final TextPaint vPaint = view.getPaint();

        final StringBuffer out = new StringBuffer();

        // Uses textParam when given, else the view's text; empty text gives "". The result is only
        // returned and is not set on the view.
        if (len > 0) {
            final CharSequence cs = text.subSequence(0, len);
            out.append(TextUtils.ellipsize(cs, vPaint, width, at));
        }

        return out.toString();
    }
}
