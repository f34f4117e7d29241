/*
 * Declares one release method that callers use to tell an implementer to free what it holds.
 */
package com.zenlaro.client.android.app;

public interface Destroyable {

    public void release();
}
