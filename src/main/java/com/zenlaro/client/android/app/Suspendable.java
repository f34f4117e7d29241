package com.zenlaro.client.android.app;

/**
 * Implemented by objects that can be paused and later resumed.
 */
public interface Suspendable {

    public void pause();

    public void resume();

}
