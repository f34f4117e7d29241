// Stand-in for Cordova's CallbackContext: sends a plugin's results to the JavaScript callback of one call.
package org.apache.cordova;

public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;
    private boolean finished;

    CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    /** Results after the last one (keepCallback false) are dropped. */
    public void sendPluginResult(PluginResult result) {
        synchronized (this) {
            if (finished) return;
            finished = !result.keepCallback;
        }
        webView.sendPluginResult(result, callbackId);
    }

    public void error(String message) {
        sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
    }
}
