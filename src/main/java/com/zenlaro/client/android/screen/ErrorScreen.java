/*
 * Shows an error report built from an ErrorInfo, with an OK button that sends event 252 and then
 * finishes the host activity. onBind joins the details, trace, code, message and message list into
 * one text block, adds it to the content layout as a black-on-white TextView, and wires the
 * button. The back key is consumed, so it cannot leave this screen.
 */
package com.zenlaro.client.android.screen;

import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Completable;
import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.zenlaro.client.event2.Element;
import com.bridelin.zenlaro.client.form.events.ScreenProvider;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.ErrorInfo;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class ErrorScreen extends BaseScreen implements View.OnClickListener {
    private Button okButton;

    public ErrorScreen(Clock clock, ErrorHandler errorHandler) {
        super(R.layout.error_screen, clock, errorHandler, null);
    }

    @Override
    protected final void onBind(Element data) {
        // The bound element must be an ErrorInfo; any other type fails here with
        // ClassCastException.
        ErrorInfo errorInfo = (ErrorInfo) data;
        LinearLayout layout = findView(R.id.ErrorScreenContentLayout, LinearLayout.class);
        StringBuilder errorData = new StringBuilder();
        errorData.append(errorInfo.details + "\n");
        errorData.append(errorInfo.trace + "\n\n");
        // A missing code prints as NON000 and a missing message as "no msg"; null details or trace
        // print as "null" through string concatenation.
        errorData.append("Code: " + (errorInfo.code != null ? errorInfo.code : "NON000") + "\n");
        errorData.append((errorInfo.message != null ? errorInfo.message : "no msg") + "\n\n");
        // Runs once per entry of messages and not at all when messages is null; each entry is cast
        // to String.
        for (int i = 0; i < (errorInfo.messages != null ? errorInfo.messages.size() : 0); i++) {
            String errorInfoText = errorInfo.messages != null && errorInfo.messages.size() > i ? (String) errorInfo.messages.elementAt(i) : "no info";
            errorData.append(errorInfoText + "\n");
        }
        // A new TextView is added on every bind, using the platform colors as fallbacks.
        TextView errorText = new TextView(ClientProxy.getInstance().host.getBaseContext());
        errorText.setBackgroundColor(ViewUtils.getColor(ClientProxy.getInstance().host.getBaseContext(), android.R.color.white));
        ViewStyler.applyTextStyleWithFallbackColor(errorText, Color2.BLACK, ViewUtils.getColor(ClientProxy.getInstance().host.getBaseContext(), android.R.color.black));
        errorText.setText(errorData.toString());
        layout.addView(errorText);
        okButton = findView(R.id.ErrorScreenOkButton, Button.class);
        // The button label is looked up in prefs under the key "command-ok".
        okButton.setText(prefs.decrypt("command-ok"));
        okButton.setOnClickListener(this);
    }

    @Override
    public final void onClick(View view) {
        // Clicks on any other view are ignored.
        if (view == okButton) {
            view.requestFocus();
            view.requestFocusFromTouch();
            sendEvent(252);
            ClientProxy.getInstance().host.finish();
        }
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Returning true consumes back; every other key returns false and is left to
                // default handling.
                return true;
        }
        return false;
    }

    @Override
    public final void onStop() {
    }

    @Override
    public final void onFragmentEvent(ScreenProvider item, Completable event) {
    }

    @Override
    public final void onSizeChanged(IntPair sizeValues) {
    }

    @Override
    public final void onBackEnabledChanged(boolean alwaysEnabled) {
    }
}
