/*
 * Handler for the owner's scroll messages; it scrolls the Cordova view vertically to the
 * SystemWebView's scroll position and keeps the horizontal offset.
 */
package com.zenlaro.client.android.maps;

import android.os.Handler;
import android.os.Message;
import android.view.View;

import org.apache.cordova.engine.SystemWebView;

/**
 *  Scroll logic used by {@link CordovaWebDialog}.
 */
final class ScrollHandler extends Handler {

    private final CordovaWebDialog owner;

    ScrollHandler(CordovaWebDialog cordovaWebDialog) {
        super();
        owner = cordovaWebDialog;
    }

    @Override
    public final void handleMessage(Message msg) {
        // Other message codes are ignored, and nothing happens before openMedia creates the web
        // view.
        if (msg.what == 12345 && owner.webView != null) {
            View underLyingView = owner.webView.getView();
            if (underLyingView != null) {
                underLyingView.scrollTo(owner.webView.getView().getScrollX(), ((SystemWebView) owner.webView.getView()).getScrollPosition());
            }
        }
    }
}
