/*
 * Web view client that, on every zoom change, schedules the owner's ScrollHandler to reapply the
 * scroll position 750 ms later and then passes the event to the base client.
 */
package com.zenlaro.client.android.maps;

import android.content.Context;
import android.os.Message;
import android.webkit.WebView;

import com.zenlaro.client.android.ui.web.ZenlaroWebViewClient;

import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * <p> Ensures a right scroll state after the scale has changed.
 * <p/>
 */
final class ScaleAwareWebViewClient extends ZenlaroWebViewClient {

    private final CordovaWebDialog owner;

    ScaleAwareWebViewClient(CordovaWebDialog cordovaWebDialog, SystemWebViewEngine parentEngine, CordovaWebDialog webScreenView, Context context) {
        super(parentEngine, webScreenView, context);
        owner = cordovaWebDialog;
    }

    @Override
    public final void onScaleChanged(WebView view, float oldScale, float newScale) {
        // Removing pending messages first debounces scale changes: changes at 0 and 500 ms give
        // one scroll at 1250 ms.
        owner.scrollHandler.removeMessages(12345);
        Message message = Message.obtain(owner.scrollHandler, 12345);
        owner.scrollHandler.sendMessageDelayed(message, 750L);
        super.onScaleChanged(view, oldScale, newScale);
    }
}
