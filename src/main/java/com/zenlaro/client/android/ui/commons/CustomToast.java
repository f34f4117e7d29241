/*
 * Shows a toast with a custom inflated layout and styled text, and allows only one at a time. The
 * static currentToast holds the latest toast; showToast cancels it before creating, placing and
 * showing a new one, and cancelCurrent cancels it on demand.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenManager;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class CustomToast extends Toast {

    /**
     * This is shared by every call and is null whenever no toast has been shown since the last
     * cancel.
     */
    private static CustomToast currentToast = null;

    private CustomToast(final Context context, final String text, final Color2 textStyle) {

        super(context);

        final LayoutInflater inflater = LayoutInflater.from(context);

        final View layout = inflater.inflate(R.layout.custom_toast_layout, null );

        final TextView message = (TextView) layout.findViewById(R.id.CustomToastText);
        ViewStyler.applyTextViewStyle(message, textStyle, (byte) 2);
        message.setText(text);

        setView(layout);
    }

    public static void showToast(final Context context, final String text, final Color2 textStyle, final int duration) {
        cancelCurrent();
        currentToast = new CustomToast(context, text, textStyle);
        currentToast.setDuration(duration);
        // The x offset of half ScreenManager.sideBarWidth moves the centred toast to the right; a
        // side bar 200 pixels wide, for example, shifts it 100 pixels.
        currentToast.setGravity(Gravity.CENTER, ScreenManager.sideBarWidth / 2, 0);
        currentToast.show();
    }

    /**
     * Calling this with no current toast does nothing. Clearing the reference makes a repeated
     * call a no-op.
     */
    public static void cancelCurrent() {
        if (currentToast != null) {
            currentToast.cancel();
            currentToast = null;
        }
    }
}
