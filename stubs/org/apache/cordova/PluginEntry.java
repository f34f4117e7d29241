// Stand-in for Cordova's PluginEntry: a plugin's service name, class and load-on-start flag from config.xml.
package org.apache.cordova;

public class PluginEntry {
    final String service;
    final String pluginClass;
    final boolean onload;

    PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
    }
}
