/*
 * Builds a confirmation dialog from a StringItem. The item's text becomes the title and its
 * tooltip the body, while its placeholder and unit become the OK and Back labels. Both buttons
 * send clicks to onClick and keys to the inherited onKey, so DPAD center or space on either button
 * acts as a tap. Only OK reports the item to the listener, and every click closes the dialog.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bridelin.zenlaro.client.form.items.StringItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Confirmation dialog for an option screen action
 */
public final class ActionDialog extends BaseDialog {

    /**
     * Handed back unchanged to the listener when OK is pressed; nothing in this dialog edits it.
     */
    private final StringItem option;

    private final Button backButton;
    private final Button okButton;

    public ActionDialog(Context context, StringItem anOption, Color2 aTitleColor, Color2 aValueColor, Paint2 aBackStyle, Paint2 anOkStyle) {
        super(context);
        option = anOption;

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are dropped; setContentView at
        // the end attaches the tree to the dialog.
        final View baseLayout = layoutInflater.inflate(R.layout.option_screen_action_dialog, null);

        applyTitleBar(baseLayout, R.drawable.i52, anOption.text, aTitleColor, false);


        // Set the value of the TextView
        TextView dialogText = (TextView) baseLayout.findViewById(R.id.OptionDialogText);
        ViewStyler.applyTextDefaults(dialogText, aValueColor);
        dialogText.setText(option.tooltip);

        // Apply the style to the Ok button
        okButton = (Button) baseLayout.findViewById(R.id.OptionScreenActionDialogOkButton);
        okButton.setText(option.placeholder);
        okButton.setOnClickListener(this);
        okButton.setOnKeyListener(this);
        ViewStyler.styleButton(okButton, anOkStyle.getAlpha(), anOkStyle.getPoints(), anOkStyle.getColor(), (byte) 2);

        // Apply the style to the Back button
        backButton = (Button) baseLayout.findViewById(R.id.OptionScreenActionDialogBackButton);
        backButton.setText(option.unit);
        backButton.setOnClickListener(this);
        backButton.setOnKeyListener(this);
        // Apply dimension
        backButton.setMinimumHeight(TextMetrics.textHeightMedium);
        // Only the Back button gets a minimum height and padding from the shared dimension tables;
        // OK keeps what the layout and styleButton give it.
        backButton.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);

        ViewStyler.styleButton(backButton, aBackStyle.getAlpha(), aBackStyle.getPoints(), aBackStyle.getColor(), (byte) 2);

        setContentView(baseLayout);
    }

    @Override
    public void onClick(View v) {
            // Back reports nothing to the listener; it only recolors its own text before the
            // dismiss below.
            if(v.equals(backButton)) {
                backButton.setTextColor(Color.WHITE);
            }

            if(v.equals(okButton)) {
                // With no listener set, OK simply closes the dialog, just as Back does.
                if (listener != null) {
                    listener.onResult(option);
                }
            }
            dismiss();
    }

}
