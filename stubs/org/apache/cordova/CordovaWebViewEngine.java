// Stand-in for Cordova's CordovaWebViewEngine: the web view that a CordovaWebView drives.
package org.apache.cordova;

import android.view.View;

public interface CordovaWebViewEngine {
    View getView();

    void destroy();
}
