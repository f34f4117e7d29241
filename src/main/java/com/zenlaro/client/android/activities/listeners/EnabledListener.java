/*
 * Declares one callback that reports a change to enabled or disabled.
 */
package com.zenlaro.client.android.activities.listeners;

public interface EnabledListener {
    public void onEnabledChanged(boolean enabled);
}
