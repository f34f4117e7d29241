/*
 * Declares a callback that runs one action with no argument and no result.
 */
package com.zenlaro.client.android.ui.commons;

public interface ControlCallback {

    void execute();
}
