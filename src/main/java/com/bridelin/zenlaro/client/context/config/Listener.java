package com.bridelin.zenlaro.client.context.config;

public interface Listener {

    /**
     * onPlatformOptionValueChanged may throw, but onPlatformOptionValueInitialized declares no checked exception, so implementations must handle
     * those failures themselves.
     */
    public void onPlatformOptionValueChanged(int id, Object value) throws Exception;

    public void onPlatformOptionValueInitialized(int id, Object value);
}
