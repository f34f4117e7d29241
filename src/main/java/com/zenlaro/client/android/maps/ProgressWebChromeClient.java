/*
 * Cordova chrome client that closes the owning dialog's loading indicator when the page finishes
 * loading.
 */
package com.zenlaro.client.android.maps;

import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

final class ProgressWebChromeClient extends SystemWebChromeClient {

    private final CordovaWebDialog owner;

    ProgressWebChromeClient(CordovaWebDialog cordovaWebDialog, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        owner = cordovaWebDialog;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress) {
        // Only the exact value 100 dismisses it; when no loading dialog was shown the field is
        // null and nothing happens.
        if (owner.progressDialog != null && newProgress == 100) {
            owner.progressDialog.dismiss();
        }
    }
}
