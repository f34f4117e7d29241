/*
 * Extends ImageScreenView so that hiding the screen hands the stored media group to a callback.
 * The constructor passes the display arguments, including the maximum image size, on to
 * ImageScreenView. It keeps the factory, callback and group in final fields, so each onHide
 * reports the group fixed when the view was built.
 */
package com.zenlaro.client.android.media;

import android.view.View;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.screens.ImageScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.util.IntPair;

final class CallbackImageView extends ImageScreenView {
    final ScreenFactory owner;
    final ItemCallback listener;
    final ExtendedAnswerGroup media;

    CallbackImageView(ScreenFactory owner, final View animationAnchor, final ExtendedAnswerGroup ori, boolean forceExpanded,
                      ScreenCallbacks panelScreenHelper, ControlCallback controlCallback, ErrorHandler err,
                      boolean isInEditMode, IntPair maximumImageSizeDip, final ItemCallback listener,
                      ExtendedAnswerGroup media) {
        super(animationAnchor, ori, forceExpanded, panelScreenHelper, controlCallback, err, maximumImageSizeDip);
        this.owner = owner;
        this.listener = listener;
        this.media = media;
    }

    @Override
    public final void onHide() {
        // The listener runs only after ImageScreenView has done its own hide work.
        super.onHide();
        // The callback is optional; with null, hiding reports nothing.
        if (this.listener != null) {
            this.listener.accept(this.media);
        }
    }
}
