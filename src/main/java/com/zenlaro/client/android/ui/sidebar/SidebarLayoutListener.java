/*
 * Builds, styles and attaches the sidebar's header separator once, after a layout pass.
 * SidebarView registers a new instance on the header separator layout's observer. The first
 * callback removes that instance and, when the background range is valid, samples a rendered pixel
 * to finish the range. It then creates or reuses the SeparatorView, applies the group's separator
 * settings and adds the separator to the layout if it has no parent.
 */
package com.zenlaro.client.android.ui.sidebar;

import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.bridelin.zenlaro.client.model2.ColorRange;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.util.ViewStyler;

final class SidebarLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SidebarView sidebarView;

    SidebarLayoutListener(SidebarView sv){
        this.sidebarView = sv;
    }

    @Override
    public final void onGlobalLayout()
    {
        // Removing the listener first makes each registration fire only once; otherwise every
        // later layout pass would repeat the pixel sampling and restyling.
        ViewUtils.removeOnGlobalLayoutListener(sidebarView.headerSeparatorLayout.getViewTreeObserver(), this);
        try
        {
            ColorRange colorRange = sidebarView.model.getColorScheme().getBackground();

            if(colorRange.isValid()) {

                // sample the rendered root view's color to use as the range's end color
                sidebarView.getRootView().setDrawingCacheEnabled(true);
                sidebarView.getRootView().buildDrawingCache();
                Bitmap bitmap = sidebarView.getRootView().getDrawingCache();
                // The x coordinate comes from the sidebar's width and the y coordinate from the
                // root bitmap's height, so the pixel is on the root view's bottom row in the
                // sidebar's last column. The static field holds it for every SidebarView.
                SidebarView.rootPixelColor = bitmap.getPixel(sidebarView.getWidth() - 1, bitmap.getHeight() - 1);

                sidebarView.getRootView().setDrawingCacheEnabled(false);
                bitmap.recycle();
                colorRange = new ColorRange(colorRange.getStart(), SidebarView.rootPixelColor, colorRange.depth, true);
            }

            if(sidebarView.separatorView == null) {
                sidebarView.separatorView = new SeparatorView(sidebarView.getContext());
            }
            Object separatorBackground = ViewStyler.createBackgroundFill(colorRange, colorRange.getStart());
            // createBackgroundFill is handled as either a plain color or a PaintDrawable; any
            // other result leaves the separator's background unchanged.
            if (separatorBackground instanceof Integer) {
                sidebarView.separatorView.setSeparatorBackgroundColor((Integer)separatorBackground);
            } else if (separatorBackground instanceof PaintDrawable) {
                sidebarView.separatorView.setSeparatorBackgroundDrawable((PaintDrawable)separatorBackground);
            }

            sidebarView.separatorView.setSeparatorColor(sidebarView.model.getColorScheme().getSeparatorColor());
            sidebarView.separatorView.setSeparatorWeight(sidebarView.model.getHeaderSeparatorWeight());
            sidebarView.separatorView.setSeparatorStyle(sidebarView.model.getHeaderSeparatorStyle());
            sidebarView.separatorView.setSeparatorVisibility(sidebarView.model.isHeaderSeparatorVisible());

            // The parent check lets repeated registrations reuse one separator without adding it
            // to the layout twice.
            if(sidebarView.separatorView.getParent() == null) {
                sidebarView.headerSeparatorLayout.addView(sidebarView.separatorView);
            }
        }
        catch (Exception e) {
            Log.e("SideBarLog", "Exception in SideBarView: " + e.toString());
        }
    }
}
