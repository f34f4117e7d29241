/*
 * Is a ScrollView that will not pass focus on to its children when focus is requested through it.
 * Its three constructors only forward to ScrollView.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NonFocusingScrollView extends ScrollView {
    public NonFocusingScrollView(Context context) {
        super(context);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NonFocusingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returning true without calling super stops ScrollView's own search of its descendants, so
     * requestFocus on this view reports success.
     */
    @Override
    protected boolean onRequestFocusInDescendants(
            int direction,
            Rect previouslyFocusedRect) {
        // Reports focus as handled so no descendant is focused and scrolled into view.
        return true;
    }
}
