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

    private PluginResult(String json, Status status) {
        this.status = status;
        this.json = json;
    }

    public PluginResult(Status status) {
        this("null", status);
    }

    public PluginResult(Status status, String message) {
        this(message == null ? "null" : JSONObject.quote(message), status);
    }

    public PluginResult(Status status, JSONObject message) {
        this(String.valueOf(message), status);
    }

    /** Bytes travel Base64-encoded. */
    public PluginResult(Status status, byte[] message) {
        this(JSONObject.quote(Base64.encodeToString(message, Base64.NO_WRAP)), status);
    }

    public PluginResult(Status status, boolean message) {
        this(Boolean.toString(message), status);
    }

    public PluginResult(Status status, float message) {
        this(Float.toString(message), status);
    }

    public void setKeepCallback(boolean keepCallback) {
        this.keepCallback = keepCallback;
    }
}
