// Stand-in for Cordova's CordovaPreferences: the <preference> values of config.xml, overridable by intent extras.
package org.apache.cordova;

import android.os.Bundle;
import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {
    final Map<String, String> values = new HashMap<>();

    void set(String name, String value) {
        values.put(name.toLowerCase(), value);
    }

    /** Extras override the values of config.xml. */
    public void setPreferencesBundle(Bundle extras) {
        if (extras == null) return;
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value != null) set(key, value.toString());
        }
    }
}
