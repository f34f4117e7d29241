// Stand-in for Cordova's PluginManager: creates the plugins named in config.xml and routes bridge calls to execute.
package org.apache.cordova;

import android.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;

public class PluginManager {
    private final CordovaWebView webView;
    private final Map<String, PluginEntry> entries = new HashMap<>();
    private final Map<String, CordovaPlugin> plugins = new HashMap<>();

    PluginManager(CordovaWebView webView, List<PluginEntry> pluginEntries) {
        this.webView = webView;
        for (PluginEntry entry : pluginEntries) entries.put(entry.service, entry);
        for (PluginEntry entry : pluginEntries) if (entry.onload) getPlugin(entry.service);
    }

    synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        PluginEntry entry = entries.get(service);
        if (plugin == null && entry != null) {
            try {
                plugin = (CordovaPlugin) Class.forName(entry.pluginClass).getDeclaredConstructor().newInstance();
                plugin.webView = webView;
                plugins.put(service, plugin);
            } catch (ReflectiveOperationException | ClassCastException e) {
                Log.e("PluginManager", "Cannot create plugin " + entry.pluginClass, e);
            }
        }
        return plugin;
    }

    /** Runs a call from the page; an unknown service or action, or bad arguments, answer with an error status. */
    void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callback = new CallbackContext(callbackId, webView);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callback.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, new JSONArray(rawArgs), callback)) {
                callback.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (Exception e) {
            Log.e("PluginManager", "Plugin " + service + " failed on " + action, e);
            callback.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION, e.getMessage()));
        }
    }

    public void onDestroy() {
        synchronized (this) {
            plugins.clear();
        }
    }
}
