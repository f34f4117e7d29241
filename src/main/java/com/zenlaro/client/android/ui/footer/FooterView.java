/*
 * Full footer contract that FooterBar implements: it adds dialog dismissal, footer visibility, a
 * navigation listener and back and OK button setup to the action-button operations.
 */
package com.zenlaro.client.android.ui.footer;

import android.graphics.Bitmap;

public interface FooterView extends FooterActions {
    void dismissMenuDialog();

    void setFooterbarVisible(boolean visible);

    void setNavigationListener(NavigationListener listener);

    void setBackButton(String text, Bitmap imageId, Bitmap selectedImageId);

    void setOkButton(String text, Bitmap image, Bitmap selectedImage);

    void setOkButtonEnabled(boolean visible);
}
