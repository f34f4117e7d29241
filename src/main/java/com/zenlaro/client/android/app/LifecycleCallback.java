/*
 * Declares one callback that signals something has become ready.
 */
package com.zenlaro.client.android.app;

public interface LifecycleCallback {

    public void onReady();

}
