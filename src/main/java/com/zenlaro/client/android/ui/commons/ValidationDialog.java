/*
 * Modal validation dialog built from an inflated layout, with an icon, a title, a message and up
 * to two styled buttons. Button clicks go through onClick to the public ValidationListener. Once
 * the dialog is registered as its own key listener, key releases are turned into delayed button
 * presses by posting BackButtonClicker or OkButtonClicker, and those presses end in onClick.
 */
package com.zenlaro.client.android.ui.commons;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.dialog.BaseDialog;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class ValidationDialog extends BaseDialog implements DialogInterface.OnKeyListener, View.OnClickListener {

    final Button okButton;
    final Button backButton;

    /**
     * Set by the caller and may be null, in which case button clicks do nothing.
     */
    public ValidationListener listener;

    public ValidationDialog(int icon, String title, String message, String backButtonLabel, String okButtonLabel, Color2 titleColor, Color2 textColor, Paint2 backButtonPaint, Paint2 okButtonPaint) {
		// The dialog uses ClientProxy's host as its context.
		super(ClientProxy.getInstance().host);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.movelet_screens_validation_dialog, null);
		this.setContentView(dialogView);

		// 0 = warning icon, 1 = error icon
		ImageView logo = (ImageView) dialogView.findViewById(R.id.OptionDialogLogo);
		// Any other icon value leaves the layout's own image.
		switch (icon) {
			case 0:
				logo.setImageResource(R.drawable.dialog_warning);
				break;
			case 1:
				logo.setImageResource(R.drawable.dialog_error);
				break;
		}

		dialogView.findViewById(R.id.OptionDialogTitleSeparator).setVisibility(View.GONE);
		TextView titleView = (TextView) dialogView.findViewById(R.id.OptionDialogTitle);		
		titleView.setText(title);
		ViewStyler.applyTextDefaults(titleView, titleColor);

		TextView textView = (TextView) dialogView.findViewById(R.id.OptionDialogText);
		ViewStyler.applyTextDefaults(textView, textColor);
		// A null message leaves the text that the layout already has.
		if (message != null) textView.setText(message);

		LinearLayout buttonLayout = (LinearLayout) dialogView.findViewById(R.id.ValidationDialogButtonLayout);
		okButton = (Button) dialogView.findViewById(R.id.ValidationDialogOkButton);
		// Both paints must be non-null even when their button is removed, because they are read
		// before the label check.
		ViewStyler.styleButton(okButton, okButtonPaint.getAlpha(), okButtonPaint.getPoints(), okButtonPaint.getColor(), (byte) 2);
		okButton.setFocusable(false);
		// A null label removes the button. The button then has no click listener, so a delayed
		// performClick from onKey reaches no ValidationListener.
		if (okButtonLabel != null) {
		    okButton.setText(okButtonLabel);
		    okButton.setOnClickListener(this);
		} else {
		    buttonLayout.removeView(okButton);
		}
		backButton = (Button) dialogView.findViewById(R.id.ValidationDialogBackButton);
		ViewStyler.styleButton(backButton, backButtonPaint.getAlpha(), backButtonPaint.getPoints(), backButtonPaint.getColor(), (byte) 2);
		backButton.setFocusable(false);
		if (backButtonLabel != null) {
		    backButton.setText(backButtonLabel);
		    backButton.setOnClickListener(this);
		} else {
		    buttonLayout.removeView(backButton);
		}
    }

	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		// Escape and Back press the back button, Enter presses the OK button.
		boolean consumed = true;
		if (keyCode == KeyEvent.KEYCODE_ESCAPE || keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) new Handler().postDelayed(new BackButtonClicker(this), 200L);
		} else if (keyCode == KeyEvent.KEYCODE_ENTER) {
			if (event.getAction() == KeyEvent.ACTION_UP) new Handler().postDelayed(new OkButtonClicker(this), 200L);
		} else {
			consumed = false;
		}
		return consumed;
	}

	@Override
	public final void onClick(View v) {
		if (v.equals(backButton)) {
			if (listener != null) listener.onBack();
		} else if (v.equals(okButton)) {
			if (listener != null) listener.onConfirm();
		}
	}
}
