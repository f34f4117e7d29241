/*
 * Extends SeekBar so it keeps a reference to the thumb drawable given to setThumb, which callers
 * can read back through getSeekBarThumb. The three constructors only forward to SeekBar.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class CustomSeekBar extends SeekBar {

    Drawable thumb;

    public CustomSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        // The field is set after the superclass call, so getSeekBarThumb returns exactly the
        // drawable most recently passed in.
        this.thumb = thumb;
    }

    public Drawable getSeekBarThumb() {
        return thumb;
    }
}
