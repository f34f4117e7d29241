/*
 * Measures the pixel width of a string using a single TextView that is created lazily and styled
 * through ViewStyler with the requested colour.
 */
package com.zenlaro.client.android.util.text;

import android.content.Context;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TextWidthMeasurer {

    /**
     * The view is created on the first non-blank call from that call's context and reused from
     * then on. Its style is reapplied on every call, so a previous colour does not carry over.
     */
    public static TextView sharedTextView;

    public static int measureTextWidth(String text, Color2 color, Context context) {
        if (StringUtils2.isBlank(text)) {
            // Blank text returns 0 without creating or touching the shared view.
            return 0;
        } else {
            if (color == null) {
                color = Color2.BLACK;
            }
            if (sharedTextView == null) {
                sharedTextView = new TextView(context);
            }
            ViewStyler.applyTextStyle(sharedTextView, color);
            int width = (int) sharedTextView.getPaint().measureText(text);
            return width;
        }
    }

}
