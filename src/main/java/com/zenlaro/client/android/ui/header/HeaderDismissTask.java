/*
 * Runnable posted by HeaderBar.dismissThreeDotMenu that closes the three-dot menu, but only if one
 * was opened and is still showing.
 */
package com.zenlaro.client.android.ui.header;

final class HeaderDismissTask implements Runnable {
    final HeaderBar headerBar;
    HeaderDismissTask(HeaderBar headerBar) {
        this.headerBar = headerBar;
    }
    @Override
    public final void run() {
        if (headerBar.threeDotMenu != null && headerBar.threeDotMenu.isShowing()) {
            headerBar.threeDotMenu.dismiss();
        }//end if
    }
}
