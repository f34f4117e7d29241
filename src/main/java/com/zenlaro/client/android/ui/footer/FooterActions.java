/*
 * Footer operations for the action button: its icons, its visibility and its click listener.
 */
package com.zenlaro.client.android.ui.footer;

import android.graphics.Bitmap;

public interface FooterActions  {
    void setActionButtonIcon(Bitmap bitmap, Bitmap highlighted);

    void setActionButtonEnabled(boolean visible);

    void setActionButtonListener(ActionButtonListener listener);
}
