/*
 * Is a CompoundButton whose background is a state drawable built from a normal bitmap and a
 * pressed bitmap. It also offers a boolean overload for setting visibility.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.ViewStyleFactory;

public class ZenlaroCompoundButton extends CompoundButton {
    public ZenlaroCompoundButton(Context context) {
        super(context);
    }

    public ZenlaroCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ZenlaroCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public final void setIcons(final Bitmap icon, final Bitmap iconPressed) {
        StateListDrawable drawable;
        // If either bitmap is missing, a border state drawable (built with 0, null, false) is
        // used, rather than pairing one bitmap with nothing.
        if (icon == null || iconPressed == null) {
            drawable = ViewStyleFactory.createBorderStateDrawable((byte) 0, null, false);
        } else {
            drawable = ViewStyleFactory.createBitmapStateDrawable(icon, iconPressed);
        }
        // Each call replaces the whole background drawable.
        ViewUtils.setBackground(this, drawable);
    }

    /**
     * This is an overload, not an override. false gives INVISIBLE, which keeps the button's layout
     * space, unlike GONE.
     */
    public void setVisibility(boolean visible) {
        setVisibility(visible ? VISIBLE : INVISIBLE);
    }
}
