/*
 * Receives ValidationDialog's button presses: onConfirm for OK and onBack for back.
 */
package com.zenlaro.client.android.ui.commons;

public interface ValidationListener {

    void onConfirm();
    void onBack();
}
