/*
 * Picks the screen view for an answer group from its weight. Weight 31 gives a video view, 32 and
 * 34 give a Cordova web dialog that gets the movelet screen as its media callback, and 35 gives a
 * Metaio view. Any other weight falls back to ScreenFactory.createScreen, which is the only path
 * that uses the clock and the ItemCallback. Every path, including the fallback, records its result
 * before returning it.
 */
package com.zenlaro.client.android.media;

import android.view.View;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.zenlaro.client.android.ItemCallback;
import com.zenlaro.client.android.screen.AbstractMoveletScreen;
import com.zenlaro.client.android.screen.ScreenCallbacks;
import com.zenlaro.client.android.screens.MetaioScreenView;
import com.zenlaro.client.android.maps.CordovaWebDialog;
import com.zenlaro.client.android.maps.VideoScreenView;
import com.zenlaro.client.android.ui.commons.ControlCallback;
import com.zenlaro.client.android.ui.util.IntPair;

public final class MediaViewFactory extends ScreenFactory {

    @Override
    public final BaseScreenView createScreen(View animationAnchor, ExtendedAnswerGroup ori, boolean forceExpanded,
                                             ErrorHandler err, Clock clock, ScreenCallbacks panelScreenHelper,
                                             ControlCallback controlCallback, IntPair maximumImageSizeDip,
                                             AbstractMoveletScreen mediaCallback, ItemCallback regularCallback) {
        BaseScreenView screenView = null;
        // A weight that matches no case, for example 12, reaches the default branch.
        switch (ori.getWeight()) {
            case 31:
                // Of the special cases, only this branch passes maximumImageSizeDip on.
                screenView = new VideoScreenView(animationAnchor, ori, forceExpanded, panelScreenHelper, controlCallback, err, maximumImageSizeDip);
                break;
            case 32:
            case 34:
                // Both weights 32 and 34 build the same dialog; only this branch hands over
                // mediaCallback.
                screenView = new CordovaWebDialog(animationAnchor, ori, forceExpanded, panelScreenHelper, controlCallback, err, mediaCallback);
                break;
            case 35:
                screenView = new MetaioScreenView(animationAnchor, ori, forceExpanded, panelScreenHelper, controlCallback, err);
                break;
            default:
                // The parent factory decides for every remaining weight, given all the arguments
                // this method received.
                screenView = super.createScreen(animationAnchor, ori, forceExpanded, err, clock, panelScreenHelper, controlCallback, maximumImageSizeDip, mediaCallback, regularCallback);
        }
        // update() collapses or restores the footer of the screen built last, whichever class built it.
        currentScreen = screenView;
        return screenView;
    }
}
