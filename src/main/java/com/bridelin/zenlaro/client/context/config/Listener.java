package com.bridelin.zenlaro.client.context.config;

public interface Listener {

    /**
     * onSet may throw, but onRemove declares no checked exception, so implementations must handle
     * those failures themselves.
     */
    public void onSet(int id, Object value) throws Exception;

    public void onRemove(int id, Object value);
}
