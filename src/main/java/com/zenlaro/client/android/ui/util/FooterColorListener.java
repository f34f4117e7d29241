/*
 * Samples the screen colour next to the footer's top edge once the layout is finished, and
 * restyles the footer separator to match it. The listener removes itself on its first callback, so
 * it runs at most once. It renders the root view into its drawing cache and reads one pixel from
 * it. It then blends that pixel with the style's start colour into a MixedColor and hands it to
 * FooterBar.applySeparatorStyle. If the drawing cache yields no bitmap, the separator keeps the
 * style it had before.
 */
package com.zenlaro.client.android.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewTreeObserver;

import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.model2.ColorRange;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.commons.MixedColor;
import com.zenlaro.client.android.ui.footer.FooterBar;

final class FooterColorListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FooterBar footerBar;
    final ColorRange colorStyle;
    final Element screenModel;

    FooterColorListener(final FooterBar footerBar, final ColorRange colorStyle, final Element screenModel) {
        this.footerBar = footerBar;
        this.colorStyle = colorStyle;
        this.screenModel = screenModel;
    }

    @Override
    public final void onGlobalLayout() {
        // The listener is removed before the rest of the work, so a later layout pass never
        // samples again, even when this pass gets no bitmap.
        ViewUtils.removeOnGlobalLayoutListener(footerBar.getViewTreeObserver(), this);
        int color = 0;
        final View rootView = footerBar.getRootView();

        rootView.setDrawingCacheEnabled(true);
        rootView.buildDrawingCache();

        Bitmap bitmap = rootView.getDrawingCache();
        if (bitmap != null) {
            // The pixel sits at the root view's rightmost column, at the footer's top offset
            // within its parent. For example, with a parent 800 px high and a footer 60 px high, y
            // is 740.
            color = bitmap.getPixel(rootView.getWidth() - 1, ((View)footerBar.getParent()).getHeight() - footerBar.getHeight());
            rootView.setDrawingCacheEnabled(false);
            bitmap.recycle();
            MixedColor mixColor = new MixedColor(colorStyle.getStart(), color, colorStyle.depth);
            footerBar.applySeparatorStyle(screenModel.getColorScheme().getFooterSeparatorColor(),
                    screenModel.getFooterSeparatorStyle(), screenModel.getFooterSeparatorWeight(),
                    mixColor, screenModel.isFooterSeparatorVisible());
        }
    }
}
