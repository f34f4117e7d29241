/*
 * Callback interface whose single method, onCancel, takes no arguments.
 */
package com.zenlaro.client.android.screen;

public interface ScreenListener {

    void onCancel();
}
