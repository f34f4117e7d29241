/*
 * Global-layout listener that styles a screen's footer separator once layout has happened. It
 * samples the rendered background color, picks a fill from the category's color scheme, then
 * applies fill, color, weight, style and visibility from the category.
 */
package com.zenlaro.client.android.screen;

import android.graphics.Bitmap;
import android.graphics.drawable.PaintDrawable;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.bridelin.zenlaro.client.model2.ColorRange;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.SeparatorView;
import com.zenlaro.client.android.ui.sidebar.SidebarView;
import com.zenlaro.client.android.ui.util.ViewStyler;

final class SeparatorStyleUpdater implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainMenuCategoryScreen screen;
    final SeparatorView view;

    SeparatorStyleUpdater(MainMenuCategoryScreen screen, SeparatorView view) {
        this.screen = screen;
        this.view = view;
    }

    @Override
    public final void onGlobalLayout() {
        // Unregistering first makes the work run once per registration, even if it throws.
        ViewUtils.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
        try {
            Bitmap b = null;
            view.getRootView().setDrawingCacheEnabled(true);
            view.getRootView().buildDrawingCache();
            b = view.getRootView().getDrawingCache();
            // Samples the rightmost pixel at the row given by mainLayout height minus toolBar
            // height; for example 1800 and 168 give row 1632.
            int effectiveBackgroundColor = b.getPixel(
                b.getWidth() - 1, screen.mainLayout.getHeight() - screen.toolBar.getHeight());
            view.getRootView().setDrawingCacheEnabled(false);
            b.recycle();

            ColorRange effectiveBackgroundFill = screen.category.getColorScheme().getGradient1();
            // Only a fill with depth 2 keeps the sampled pixel; any other depth uses the fill's
            // start color instead.
            if (effectiveBackgroundFill.depth != 2) {
                effectiveBackgroundColor = effectiveBackgroundFill.getStart();
            }

            // the separator is updated
            Object backgroundFill = ViewStyler.createBackgroundFill(
                effectiveBackgroundFill.isValid() && SidebarView.rootPixelColor != -1
                    ? new ColorRange(SidebarView.rootPixelColor, effectiveBackgroundColor, effectiveBackgroundFill.depth, true)
                    : effectiveBackgroundFill,
                effectiveBackgroundColor);
            // The fill becomes a range from SidebarView.rootPixelColor to the effective color when
            // the scheme fill is valid and rootPixelColor is not -1. An Integer result is applied
            // as a color, a PaintDrawable as a drawable, and any other type leaves the separator
            // background unchanged.
            if (backgroundFill instanceof Integer) {
                view.setSeparatorBackgroundColor((Integer) backgroundFill);
            } else if (backgroundFill instanceof PaintDrawable) {
                view.setSeparatorBackgroundDrawable((PaintDrawable) backgroundFill);
            }

            view.setSeparatorColor(screen.category.getColorScheme().getSeparatorColor());
            view.setSeparatorWeight(screen.category.getFooterSeparatorWeight());
            view.setSeparatorStyle(screen.category.getFooterSeparatorStyle());
            view.setSeparatorVisibility(screen.category.isFooterSeparatorVisible());
        } catch (Exception e) {
            // Any exception skips the remaining setters and is only logged.
            Log.e(MainMenuCategoryScreen.TAG, "Exception in MainMenuCategoryScreen: " + e.toString());
        }
    }

}
