/*
 * Asks for free text for an InputItem: its label is the title, its name the prompt, and its
 * hintText and unit the OK and Back labels. A posted TextInputFocusRunnable focuses the field and
 * opens the keyboard after construction. On OK the text goes into the item's value and the item
 * goes to the listener. Every click hides the keyboard and closes the dialog.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.zenlaro.client.form.items.InputItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * TextInputDialog
 */
public final class TextInputDialog extends BaseDialog {

    private final InputItem option;
    private final Button okButton;

    /**
     * Package-private so that TextInputFocusRunnable can reach it.
     */
    final EditText inputField;

    public TextInputDialog(Context context, InputItem anOption, Color2 aTitleColor, Color2 aValueColor, Paint2 aBackStyle, Paint2 anOkStyle) {
        super(context);
        option = anOption;

        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View baseLayout = layoutInflater.inflate(R.layout.option_screen_textinput_dialog, null);

        // Uses the same title icon drawable and flag as the other option dialogs.
        applyTitleBar(baseLayout, R.drawable.i52, anOption.getLabel(), aTitleColor, false);

        // Set the value of the TextView
        TextView dialogText = (TextView) baseLayout.findViewById(R.id.OptionDialogText);
        ViewStyler.applyTextDefaults(dialogText, aValueColor);
        dialogText.setText(option.name);

        // The input field
        inputField = (EditText) baseLayout.findViewById(R.id.OptionScreenTextInputValue);
        // Set the IME action
        ViewStyler.setImeAction(inputField, EditorInfo.IME_ACTION_DONE);
        // Focus request
        inputField.post(new TextInputFocusRunnable(this));

        applyEditTextStyle(inputField, defaultStyle);

        // The Ok button
        okButton = (Button) baseLayout.findViewById(R.id.OptionScreenTextInputOkButton);
        // Apply the style to the Ok button
        ViewStyler.styleButton(okButton, anOkStyle.getAlpha(), anOkStyle.getPoints(), anOkStyle.getColor(), (byte) 2);
        okButton.setText(anOption.hintText);
        okButton.setOnClickListener(this);
        okButton.setOnKeyListener(this);

        // Apply the style to the Back button
        Button backButton = (Button) baseLayout.findViewById(R.id.OptionScreenTextInputBackButton);
        ViewStyler.styleButton(backButton, aBackStyle.getAlpha(), aBackStyle.getPoints(), aBackStyle.getColor(), (byte) 2);
        backButton.setText(anOption.unit);
        backButton.setOnClickListener(this);
        backButton.setOnKeyListener(this);

        setContentView(baseLayout);
    }


    @Override
    public void onClick(View v) {
        // Runs for both buttons, so the keyboard is closed even on Back.
        KeyboardUtils.hideKeyboardFor(v);
        if(v.equals(okButton)) {
            if (listener != null) {
                // The value is written only when a listener is set; otherwise the typed text is
                // dropped and the item is left unchanged.
                option.value = inputField.getText().toString();
                listener.onResult(option);
            }
        }
        // Both buttons end here, so the dialog closes whether or not a result was reported.
        dismiss();
    }

}
