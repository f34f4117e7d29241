/*
 * Receives image-menu taps: new selections, and taps on the selected option.
 */
package com.zenlaro.client.android.ui.imagemenu;

public interface ImageMenuListener {
    void onOptionSelected(ImageMenuOption option);

    void onOptionReselected(ImageMenuOption option);
}
