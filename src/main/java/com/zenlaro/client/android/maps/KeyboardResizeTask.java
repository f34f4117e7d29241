package com.zenlaro.client.android.maps;

import android.view.WindowManager;
import android.widget.LinearLayout;

import com.zenlaro.client.android.app.ClientProxy;

/**
 * Task used to resize the WebDialog in case of open soft keyboard.
 * Used by {@link CordovaWebDialog}<p/>
 */
final class KeyboardResizeTask implements Runnable {

    private final CordovaWebDialog owner;
    /**
     * This holds hasContentView from onMeasure, meaning whether a footer bar exists.
     */
    private final boolean keyboardOpen;

    KeyboardResizeTask(CordovaWebDialog cordovaWebDialog, boolean keyboardOpen) {
        owner = cordovaWebDialog;
        this.keyboardOpen = keyboardOpen;
    }

    @Override
    public final void run() {
        // ADJUST_RESIZE shrinks the window for the keyboard. onMeasure sets ADJUST_PAN again and
        // restores the footer size on closing.
        ClientProxy.getInstance().host.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (keyboardOpen) {
            // this will create a zero width and zero height view
            owner.getFooterBar().setLayoutParams(new LinearLayout.LayoutParams(0, 0));
        }
    }
}
