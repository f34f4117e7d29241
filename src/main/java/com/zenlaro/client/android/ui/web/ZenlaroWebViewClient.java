package com.zenlaro.client.android.ui.web;

import android.content.Context;

import com.zenlaro.client.android.maps.CordovaWebDialog;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The web view client of a Cordova web screen: pages load inside the engine's web view.
 */
public class ZenlaroWebViewClient extends SystemWebViewClient {
    protected final CordovaWebDialog screenView;
    protected final Context context;

    public ZenlaroWebViewClient(SystemWebViewEngine parentEngine, CordovaWebDialog screenView, Context context) {
        super(parentEngine);
        this.screenView = screenView;
        this.context = context;
    }
}
