// Stand-in for Cordova's PluginResult: a status and a message (JSON text) sent back to a JavaScript callback.
package org.apache.cordova;

import android.util.Base64;
import org.json.JSONObject;

public class PluginResult {
    public enum Status {
        NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
        MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
    }

    final Status status;
    /** The message as a JavaScript expression. */
    final String json;
    boolean keepCallback;

    private PluginResult(Status status, String json, boolean unused) {
        this.status = status;
        this.json = json;
    }

    public PluginResult(Status status) {
        this(status, "null", false);
    }

    public PluginResult(Status status, String message) {
        this(status, message == null ? "null" : JSONObject.quote(message), false);
    }

    public PluginResult(Status status, JSONObject message) {
        this(status, String.valueOf(message), false);
    }

    /** Bytes travel Base64-encoded. */
    public PluginResult(Status status, byte[] message) {
        this(status, JSONObject.quote(Base64.encodeToString(message, Base64.NO_WRAP)), false);
    }

    public PluginResult(Status status, boolean message) {
        this(status, Boolean.toString(message), false);
    }

    public PluginResult(Status status, float message) {
        this(status, Float.toString(message), false);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
