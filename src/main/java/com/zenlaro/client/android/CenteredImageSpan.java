/*
 * Android image span that shifts its drawable vertically using the paint's font metrics and leaves
 * the line height to the text font.
 */
package com.zenlaro.client.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import java.lang.ref.WeakReference;

public final class CenteredImageSpan
        extends ImageSpan {

    /**
     * Weak cache of getDrawable(), so the drawable can be reclaimed and is fetched again when
     * needed.
     */
    private WeakReference<Drawable> drawableRef;


    public CenteredImageSpan(
            final Drawable drawable) {
        super(drawable, ImageSpan.ALIGN_BOTTOM);
    }


    /**
     * Reports the drawable's right bound as the width and copies the paint's ascent, descent, top
     * and bottom into fontMetrics, so the image does not change the line height.
     */
    @Override
    public final int getSize(
            final Paint paint,
            final CharSequence text,
            final int start,
            final int end,
            final Paint.FontMetricsInt fontMetrics) {
        final Drawable d = loadDrawable();
        final Rect rect = d.getBounds();

        if (fontMetrics != null) {
            final Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            fontMetrics.ascent = fmPaint.ascent;
            fontMetrics.descent = fmPaint.descent;

            fontMetrics.top = fmPaint.top;
            fontMetrics.bottom = fmPaint.bottom;
        }

        return rect.right;
    }


    @Override
    public final void draw(
            final Canvas canvas,
            final CharSequence text,
            final int start,
            final int end,
            final float x,
            final int top,
            final int y,
            final int bottom,
            final Paint paint) {
        final Drawable d = loadDrawable();
        // save and restore keep the translation from affecting later drawing on the canvas.
        canvas.save();
        // Example: intrinsic height 40, ascent -30 and descent 10 give (40 - 10 - 30) / 2 = 0, so
        // the image is translated only by bottom minus its bounds' bottom.
        final int transY = (d.getIntrinsicHeight() - paint.getFontMetricsInt().descent + paint.getFontMetricsInt().ascent) / 2 + (bottom - d.getBounds().bottom);
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }


    // Cache drawable in memory in order to be used when displayed
    private Drawable loadDrawable() {
        Drawable drawable = null;
        if (drawableRef != null) {
            drawable = drawableRef.get();
        }
        if (drawable == null) {
            drawable = getDrawable();
            drawableRef = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

}
