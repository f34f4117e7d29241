// Stand-in for Cordova's CordovaPlugin: the base of a plugin that the web page calls through the bridge.
package org.apache.cordova;

import android.content.Intent;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
    /** The web view that hosts the plugin. */
    public CordovaWebView webView;

    /** Runs an action; false means the action is unknown. */
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }
}
