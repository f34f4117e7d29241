/*
 * Callback that SignatureView invokes each time a new stroke begins.
 */
package com.zenlaro.client.android.ui.signature;

public interface SignatureListener {
    void onDrawingStarted();
}
