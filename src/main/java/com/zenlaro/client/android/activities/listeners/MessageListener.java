/*
 * Declares callbacks for a text message, or for a key paired with a byte-array value.
 */
package com.zenlaro.client.android.activities.listeners;

public interface MessageListener {
    public void onMessage(String message);

    public void onMessage(String key, byte[] value);
}
