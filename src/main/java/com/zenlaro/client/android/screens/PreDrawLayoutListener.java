/*
 * Pre-draw listener that moves a PDF screen's email button by one-time layout changes made just
 * before it is drawn. It removes itself while the observer is alive, so it runs once. It then sets
 * the button's right and bottom margins to minus its measured width and height and stores these
 * values on the screen.
 */
package com.zenlaro.client.android.screens;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

final class PreDrawLayoutListener implements ViewTreeObserver.OnPreDrawListener {
    final PdfScreenView screen;

    PreDrawLayoutListener(PdfScreenView screen) {
        this.screen = screen;
    }

    @Override
    public final boolean onPreDraw() {
        ViewTreeObserver observer = this.screen.emailButton.getViewTreeObserver();
        if (observer.isAlive()) {
            this.screen.emailButton.getViewTreeObserver().removeOnPreDrawListener(this);
        }
        // Measured sizes are known by pre-draw time. Example: a button measured 96 by 48 pixels
        // gets rightMargin -96 and bottomMargin -48.
        this.screen.marginRight = -this.screen.emailButton.getMeasuredWidth();
        this.screen.marginBottom = -this.screen.emailButton.getMeasuredHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.screen.emailButton.getMeasuredWidth(), this.screen.emailButton.getMeasuredHeight());
        lp.bottomMargin = this.screen.marginBottom;
        lp.rightMargin = this.screen.marginRight;
        this.screen.emailButton.setLayoutParams(lp);
        // Returning false cancels this drawing pass, so the frame is drawn after the new layout
        // params are applied.
        return false;
    }
}
