// Stand-in for Cordova's CordovaWebViewImpl: hosts a page in the platform WebView with a JavaScript bridge to the plugins.
package org.apache.cordova;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import java.util.List;
import org.json.JSONObject;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;

public class CordovaWebViewImpl implements CordovaWebView {
    /** Name of the bridge object in the page: _cordovaNative.exec(service, action, callbackId, argsJson). */
    static final String BRIDGE = "_cordovaNative";
    private final CordovaWebViewEngine engine;
    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private PluginManager pluginManager;

    public CordovaWebViewImpl(CordovaWebViewEngine engine) {
        this.engine = engine;
    }

    public static CordovaWebViewEngine createEngine(Context context, CordovaPreferences preferences) {
        return new SystemWebViewEngine(new SystemWebView(context));
    }

    @Override
    public boolean isInitialized() {
        return pluginManager != null;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences) {
        pluginManager = new PluginManager(this, pluginEntries);
        WebView webView = (WebView) engine.getView();
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new Bridge(), BRIDGE);
    }

    private final class Bridge {
        @JavascriptInterface
        public void exec(String service, String action, String callbackId, String argsJson) {
            pluginManager.exec(service, action, callbackId, argsJson);
        }
    }

    @Override
    public View getView() {
        return engine.getView();
    }

    @Override
    public void loadUrl(String url) {
        WebView webView = (WebView) engine.getView();
        mainThread.post(() -> webView.loadUrl(url));
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Calls cordova.callbackFromNative(callbackId, isSuccess, status, [message], keepCallback) in the page. */
    @Override
    public void sendPluginResult(PluginResult result, String callbackId) {
        boolean success = result.status == PluginResult.Status.OK || result.status == PluginResult.Status.NO_RESULT;
        String js = "cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + result.status.ordinal() + ",[" + result.json + "]," + result.keepCallback + ");";
        WebView webView = (WebView) engine.getView();
        mainThread.post(() -> webView.evaluateJavascript(js, null));
    }
}
