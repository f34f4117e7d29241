package com.zenlaro.client.android.app;

/**
 * Implemented by objects that can be asked to refresh their state.
 */
public interface Refreshable {

    public void refresh();

}
