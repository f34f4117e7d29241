/*
 * Draws a shape twice: first filled with the drawable's own paint, then outlined with a separate
 * stroke paint, so one drawable gives both fill and border. The stroke paint copies the fill paint
 * as it is at construction, then takes stroke style, width and colour.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public final class StrokedShapeDrawable extends ShapeDrawable
{
    public Paint  paint = this.getPaint();
    Paint strokePaint;

    public StrokedShapeDrawable(Shape s, int strokeColor, float strokeWidth)
    {
        super(s);
        // The copy is made once, so later changes to the fill paint, such as anti-aliasing, do not
        // reach the stroke.
        strokePaint = new Paint(paint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(strokeColor);
    }
    @Override
    protected final  void onDraw(Shape shape, Canvas canvas, Paint paint) 
    {
        // Fill first and stroke second, so the outline is painted over the fill's edge.
        shape.draw(canvas, paint);
        shape.draw(canvas, strokePaint);
    }
}
