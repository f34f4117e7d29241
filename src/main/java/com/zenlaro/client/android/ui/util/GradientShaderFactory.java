/*
 * Builds the linear-gradient shader for a ShapeDrawable each time the drawable is resized. The
 * drawable calls resize with its new bounds, so the gradient always stretches over the current
 * size. type picks the direction: 1 is left to right, and any other value is top to bottom. mode 1
 * stretches a horizontal gradient over the root view's width instead of the drawable's own width.
 * mode 2 starts from the sidebar colour when one has been recorded. Any other mode uses the start
 * colour of the ColorRange.
 */
package com.zenlaro.client.android.ui.util;

import android.graphics.LinearGradient;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.view.View;

import com.bridelin.zenlaro.client.model2.ColorRange;
import com.zenlaro.client.android.ui.sidebar.SidebarView;

final class GradientShaderFactory extends ShapeDrawable.ShaderFactory {
    final int mode;
    final View view;
    final byte type;
    final ColorRange colorSource;
    final int endColor;

    GradientShaderFactory(int mode, final View view, final byte type, final ColorRange colorSource, final int endColor) {
        this.mode = mode;
        this.view = view;
        this.type = type;
        this.colorSource = colorSource;
        this.endColor = endColor;
    }

    @Override
    public final Shader resize(final int width, final int height) {
    	int widthToUse = width;
    	// mode 1: the gradient spans the width of the root view
    	if (mode == 1) {
    		// With a drawable 200 px wide and a root view 1080 px wide, the gradient spans 0 to
    		// 1080, so this view shows only the first part of the colour change.
    		widthToUse = view.getRootView().getWidth();
    	}
        final LinearGradient gradient;
        final Point p0;
        final Point p1;

        if (type == 1) {
            // these are left and right coordinates
            p0 = new Point(0, 0);
            p1 = new Point(widthToUse, 0);
        } else {
            // these are top and bottom coordinates
            p0 = new Point(0, 0);
            p1 = new Point(0, height);
        }
        
        int startColor;
        // mode 2: start with the side bar color when one is known
        if (mode == 2) {
        	// -1 marks that no sidebar colour has been recorded, so the range's own start colour
        	// is used instead.
        	startColor = (SidebarView.defaultColor != -1) ? SidebarView.defaultColor : colorSource.getStart();
        } else {
        	startColor = colorSource.getStart();
        }
        
        // Passing null positions spaces the two colours evenly. CLAMP repeats the edge colours
        // beyond the two end points.
        gradient = new LinearGradient(p0.x, p0.y, p1.x, p1.y, new int[] {
                startColor, endColor
            }, null, Shader.TileMode.CLAMP);

        return gradient;
    }
}
