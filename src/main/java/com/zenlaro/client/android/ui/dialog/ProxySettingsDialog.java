/*
 * Edits a ConditionalItem's ServerEndpoint through four text fields and a selection row, then
 * builds a new endpoint from them when OK is pressed. The constructor fills each field from the
 * endpoint and shows it only when the matching flag is set: host by secure, port by verifyCert,
 * username by keepAlive, password by compressed, and the selection row by cached. This dialog is
 * the row's listener, so toggling the row enables or disables all four fields together. Only OK is
 * wired. Its click reports the item to the listener, and every click closes the dialog.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.form.items.ConditionalItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.listener.SelectionListener;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Dialog for editing the proxy settings
 */
public final class ProxySettingsDialog extends BaseDialog implements SelectionListener {

    private final ConditionalItem option;
    /**
     * Holds the descriptor as it was at construction; onClick replaces option.descriptor, but this
     * field keeps the old endpoint.
     */
    private final ServerEndpoint endpoint;
    private final EditText hostField;
    private final EditText portField;
    private final EditText usernameField;
    private final EditText passwordField;
    private final SelectionItem selectionItem;
    private final Button okButton;

    public ProxySettingsDialog(ConditionalItem aProxyDescriptor, ColorScheme theScheme, Color2 aTitleColor, Color2 aValueColor, Paint2 anOkStyle) {
        // The context comes from the ClientProxy singleton rather than a parameter, so that
        // instance and its host must exist before this dialog is built.
        super(ClientProxy.getInstance().host);
        option = aProxyDescriptor;
        endpoint = option.descriptor;
        // Sets the fields' initial enabled state and the selection row's initial state.
        boolean enabled = endpoint.isUsable();
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View baseLayout = layoutInflater.inflate(R.layout.option_screen_proxysettings_dialog, null);

        applyTitleBar(baseLayout, R.drawable.i52, aProxyDescriptor.getLabel(), aTitleColor, false);

        // Hide the generic dialog text
        TextView dialogText = (TextView) baseLayout.findViewById(R.id.OptionDialogText);
        // Null-checked, unlike the other lookups, so a layout without this view still builds.
        if(dialogText != null) {
            dialogText.setVisibility(View.GONE);
        }

        TextView proxyLabel = (TextView) baseLayout.findViewById(R.id.OptionScreenProxyDialogProxyLabel);
        ViewStyler.applyTextDefaults(proxyLabel, aValueColor);
        proxyLabel.setText(aProxyDescriptor.caption);
        proxyLabel.setVisibility(endpoint.secure ? View.VISIBLE : View.GONE);

        hostField = (EditText) baseLayout.findViewById(R.id.OptionScreenProxyDialogProxyValue);
        applyEditTextStyle(hostField, defaultStyle);
        hostField.setText(endpoint.host);
        hostField.setEnabled(enabled);
        // Select-all on focus lets a typed value replace the old one without clearing the field
        // first.
        hostField.setSelectAllOnFocus(true);
        hostField.setVisibility(endpoint.secure ? View.VISIBLE : View.GONE);

        // Set the IME action
        ViewStyler.setImeAction(hostField, EditorInfo.IME_ACTION_NEXT);


        TextView portLabel = (TextView) baseLayout.findViewById(R.id.OptionScreenProxyDialogPortLabel);
        ViewStyler.applyTextDefaults(portLabel, aValueColor);
        portLabel.setText(aProxyDescriptor.hint);
        portLabel.setVisibility(endpoint.verifyCert ? View.VISIBLE : View.GONE);

        portField = (EditText) baseLayout.findViewById(R.id.OptionScreenProxyDialogPortValue);
        applyEditTextStyle(portField, defaultStyle);
        portField.setEnabled(enabled);
        portField.setSelectAllOnFocus(true);
        portField.setVisibility(endpoint.verifyCert ? View.VISIBLE : View.GONE);

        // Set the IME action
        ViewStyler.setImeAction(portField, EditorInfo.IME_ACTION_NEXT);


        // A port of -1 means no port and shows as an empty field; onClick maps an empty or
        // unparsable field back to -1.
        if(endpoint.port != -1) {
            portField.setText(new String(String.valueOf(endpoint.port)));
        } else {
            portField.setText(new String(""));
        }

        TextView usernameLabel = (TextView) baseLayout.findViewById(R.id.OptionScreenProxyDialogUsernameLabel);
        ViewStyler.applyTextDefaults(usernameLabel, aValueColor);
        usernameLabel.setText(aProxyDescriptor.info);
        usernameLabel.setVisibility(endpoint.keepAlive ? View.VISIBLE : View.GONE);

        usernameField = (EditText) baseLayout.findViewById(R.id.OptionScreenProxyDialogUsernameValue);
        applyEditTextStyle(usernameField, defaultStyle);
        usernameField.setText(endpoint.path);
        // The username field starts enabled only if the endpoint is usable and keepAlive is set;
        // for example, a usable endpoint with keepAlive false leaves it hidden and disabled.
        usernameField.setEnabled(enabled && option.descriptor.keepAlive);
        usernameField.setSelectAllOnFocus(true);
        usernameField.setVisibility(endpoint.keepAlive ? View.VISIBLE : View.GONE);

        // Set the IME action
        ViewStyler.setImeAction(usernameField, EditorInfo.IME_ACTION_NEXT);


        TextView passwordLabel = (TextView) baseLayout.findViewById(R.id.OptionScreenProxyDialogPasswordLabel);
        ViewStyler.applyTextDefaults(passwordLabel, aValueColor);
        passwordLabel.setText(aProxyDescriptor.extra);
        passwordLabel.setVisibility(endpoint.compressed ? View.VISIBLE : View.GONE);

        passwordField = (EditText) baseLayout.findViewById(R.id.OptionScreenProxyDialogPasswordValue);
        applyEditTextStyle(passwordField, defaultStyle);
        passwordField.setText(endpoint.query);
        passwordField.setEnabled(enabled);
        passwordField.setSelectAllOnFocus(true);
        passwordField.setVisibility(endpoint.compressed ? View.VISIBLE : View.GONE);

        // Set the IME action
        ViewStyler.setImeAction(passwordField, EditorInfo.IME_ACTION_DONE);

        // The checkbox that enables the input fields

        LinearLayout checkboxRow = (LinearLayout) baseLayout.findViewById(R.id.OptionScreenProxyDialogCheckBoxLayout);
        boolean hasHardwareKeyboard = KeyboardUtils.hasHardwareKeyboard(getContext());
        // The checkbox drawable depends on whether a hardware keyboard is attached.
        StateListDrawable bg = ViewStyleFactory.createCheckboxStateDrawable(getContext(), hasHardwareKeyboard, theScheme);
        // The checkbox starts selected when the endpoint is usable. This dialog is its listener,
        // so toggling it enables or disables the four fields: a MULTI row, the kind that shows its
        // text and reports a tap to its listener.
        selectionItem = new SelectionItem(getContext(), SelectionType.MULTI, -1, aProxyDescriptor.extraInfo
                , enabled, null, bg, 0, true, this, null);
        ViewStyler.applyTextDefaults(selectionItem.getSelectionItemTextView(), aValueColor);
        // Focus starts on the selection row, so DPAD navigation begins there rather than in a text
        // field.
        selectionItem.requestFocus();
        selectionItem.requestFocusFromTouch();
        checkboxRow.addView(selectionItem);
        checkboxRow.setVisibility(endpoint.cached ? View.VISIBLE : View.GONE);

        // Apply the style to the Ok button
        okButton = (Button) baseLayout.findViewById(R.id.OptionScreenProxyDialogOkButton);
        ViewStyler.styleButton(okButton, anOkStyle.getAlpha(), anOkStyle.getPoints(), anOkStyle.getColor(), (byte) 2);
        // OK is the only view given this dialog as click and key listener, so onClick is reached
        // only through it.
        okButton.setText(aProxyDescriptor.itemCode);
        okButton.setOnClickListener(this);
        okButton.setOnKeyListener(this);

        setContentView(baseLayout);
    }


    @Override
    public void onClick(View v) {
        if(v.equals(okButton)) {
            if (listener != null) {
                // Fields are read even when hidden or disabled, so their constructor values carry
                // over unchanged.
                String host = hostField.getText().toString();
                int port;
                try {
                    // Any parse failure gives -1: an empty field, text such as abc, or a number
                    // past the int range such as 3000000000.
                    port = Integer.parseInt(portField.getText().toString());
                } catch(Exception e) {
                    port = -1;
                }
                String userName = usernameField.getText().toString();
                String pwd = passwordField.getText().toString();

                // A fresh endpoint replaces the descriptor. The fifth argument is the negated
                // selection state, and the five flags are copied from the current descriptor.
                option.descriptor = new ServerEndpoint( host, port, userName, pwd
                        , !selectionItem.isSelected()
                        , option.descriptor.secure, option.descriptor.verifyCert, option.descriptor.keepAlive, option.descriptor.compressed, option.descriptor.cached);
                // The listener sees the item with the new descriptor already set.
                listener.onResult(option);
            }
        }
        dismiss();
    }

    @Override
    public void onSelectionChanged(View aView, int aPosition, boolean aSelected) {
        // All four fields follow the selection, including the username field whatever keepAlive
        // is; hidden fields change state too.
        hostField.setEnabled(aSelected);
        portField.setEnabled(aSelected);
        usernameField.setEnabled(aSelected);
        passwordField.setEnabled(aSelected);
    }
}
