/*
 * One-shot global-layout callback: on the first layout pass it unregisters itself from the
 * separator's observer, then has the owner screen attach a style updater to it.
 */
package com.zenlaro.client.android.screen;

import android.view.ViewTreeObserver;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.SeparatorView;

final class MenuLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final MainMenuCategoryScreen owner;

    final SeparatorView layoutView;

    MenuLayoutListener(MainMenuCategoryScreen owner, SeparatorView layoutView) {
        this.owner = owner;
        this.layoutView = layoutView;
    }

    @Override
    public final void onGlobalLayout() {
        ViewUtils.removeOnGlobalLayoutListener(layoutView.getViewTreeObserver(), this);
        owner.addLayoutListener(layoutView);
    }
}
