// Stand-in for Cordova's CordovaWebView: a web page host with plugins.
package org.apache.cordova;

import android.view.View;
import java.util.List;

public interface CordovaWebView {
    boolean isInitialized();

    void init(CordovaInterface cordova, List<PluginEntry> pluginEntries, CordovaPreferences preferences);

    View getView();

    void loadUrl(String url);

    PluginManager getPluginManager();

    /** Hands a result to the page's callback. */
    void sendPluginResult(PluginResult result, String callbackId);
}
