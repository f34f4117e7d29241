/*
 * Supplies a horizontal two-color linear gradient for a ShapeDrawable.
 */
package com.zenlaro.client.android.ui.util;

import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;

final class GradientShaderFactory2 extends ShapeDrawable.ShaderFactory {
    final int startColor;
    final int endColor;

    GradientShaderFactory2(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final Shader resize(int width, int height) {
        // Rebuilt on each resize so the gradient spans the current width from left to right edge;
        // y stays 0, so color varies only horizontally and height is unused.
        Point start = new Point(0, 0);
        Point end = new Point(width, 0);
        return new LinearGradient(
                start.x, start.y,
                end.x, end.y,
                new int[] { startColor, endColor }, null, Shader.TileMode.REPEAT);
    }
}
