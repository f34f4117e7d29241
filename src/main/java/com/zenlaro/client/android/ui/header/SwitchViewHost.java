package com.zenlaro.client.android.ui.header;

import android.graphics.Bitmap;

/**
 * In HeaderBar, both enable and visible add or remove the same button.
 */
public interface SwitchViewHost {

    void setSwitchViewButtonListener(SwitchViewListener listener);

    /**
     * Adds or removes the switch view button.
     */
    void setSwitchViewButtonEnabled(boolean enable);

    /**
     * Shows/hides the switch view button.
     */
    void setSwitchViewButtonVisible(boolean visible);

    /**
     * Sets the switch view button icons.
     */
    void setSwitchViewIcons(Bitmap unchecked, Bitmap checked);
}
