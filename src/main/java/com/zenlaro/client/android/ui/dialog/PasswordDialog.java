/*
 * Shows a password prompt built from an OptionItem: its title, its start text as the body, and its
 * footer and end text as the OK and Back labels. A posted PasswordFocusRunnable moves focus and
 * the keyboard to the field once the view's queue runs. On OK the typed text is written to the
 * item's answer and the item goes to the listener. Any click hides the keyboard and closes the
 * dialog.
 */
package com.zenlaro.client.android.ui.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bridelin.zenlaro.client.form.items.OptionItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * Dialog asking for a password
 */
public final class PasswordDialog extends BaseDialog {

    private final OptionItem option;
    private final Button okButton;

    /**
     * Package-private so that PasswordFocusRunnable can focus it.
     */
    final EditText inputField;

    public PasswordDialog(Context context, OptionItem anOption, Color2 aTitleColor, Color2 aValueColor, Paint2 aBackStyle, Paint2 anOkStyle) {
        super(context);
        option = anOption;
        
        final LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View baseLayout = layoutInflater.inflate(R.layout.option_screen_password_dialog, null);

        applyTitleBar(baseLayout, R.drawable.i52, anOption.getTitle(), aTitleColor, false);

        // Set the value of the TextView
        TextView dialogText = (TextView) baseLayout.findViewById(R.id.OptionDialogText);
        ViewStyler.applyTextDefaults(dialogText, aValueColor);
        dialogText.setText(option.startText);

        // The input field
        inputField = (EditText) baseLayout.findViewById(R.id.OptionScreenPasswordDialogEditText);
        // Posted rather than run now, because the dialog's content view is only set at the end of
        // this constructor.
        inputField.post(new PasswordFocusRunnable(this));

        applyEditTextStyle(inputField, defaultStyle);
        // Set the IME action
        ViewStyler.setImeAction(inputField, EditorInfo.IME_ACTION_DONE);

        // The Ok button
        okButton = (Button) baseLayout.findViewById(R.id.OptionScreenPasswordDialogOkButton);
        // Apply the style to the Ok button
        ViewStyler.styleButton(okButton, anOkStyle.getAlpha(), anOkStyle.getPoints(), anOkStyle.getColor(), (byte) 2);
        okButton.setText(anOption.footer);
        okButton.setOnClickListener(this);
        okButton.setOnKeyListener(this);

        // Apply the style to the Back button
        Button backButton = (Button) baseLayout.findViewById(R.id.OptionScreenPasswordDialogBackButton);
        ViewStyler.styleButton(backButton, aBackStyle.getAlpha(), aBackStyle.getPoints(), aBackStyle.getColor(), (byte) 2);
        backButton.setText(anOption.endText);
        backButton.setOnClickListener(this);
        backButton.setOnKeyListener(this);


        setContentView(baseLayout);
    }


    @Override
    public void onClick(View v) {
        // Hidden first from the clicked view; dismiss then tries again from whichever view has
        // focus.
        KeyboardUtils.hideKeyboardFor(v);
        if(v.equals(okButton)) {
            // The answer is stored only when a listener is set, so without one the typed text is
            // discarded.
            if (listener != null) {
                // Set the value in our model
                option.answer = inputField.getText().toString();
                listener.onResult(option);
            }
        }
        dismiss();
    }

}
