/*
 * Declares a single callback that receives a changed boolean state.
 */
package com.zenlaro.client.android.activities.listeners;

public interface BooleanListener {
    void onStateChanged(boolean value);
}
