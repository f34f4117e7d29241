package com.zenlaro.client.android.ui.header;

/**
 * Set through setSwitchViewButtonListener, which must happen before the first tap.
 */
public interface SwitchViewListener {

    /**
     * Dispatched when the user clicks on the switch view button.
     */
    void onSwitchViewClicked();
}
