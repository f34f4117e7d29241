/*
 * A single-line input field that adds validation-driven backgrounds and an end action icon on top
 * of AutoSuggestEditText2. init rebuilds the valid and invalid background drawables only when
 * needed, and for validation types 1, 3 and 4 it fetches an action icon from the ValueProvider.
 * validate2 runs on every focus change: it recomputes valid, swaps the background and end icon,
 * and may notify the value callback. A touch on the end icon of a valid, non-blank value acts on
 * that value by type. Per the code's own comments, type 1 opens an e-mail chooser, 3 opens the
 * SMS/call dialog and 4 opens a link. The dialog reports back through onSmsSelected and
 * onCallSelected.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.permission.PermissionRequester;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.textitem.SmsCallDialog;
import com.zenlaro.client.android.ui.textitem.SmsCallListener;
import com.zenlaro.client.android.ui.util.InputValidator;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class TextItemEditText extends AutoSuggestEditText2 implements  View.OnFocusChangeListener,  SmsCallListener {
	/**
	 * Built by init and installed by applyValidBackground and applyInvalidBackground; both are
	 * null until the first init.
	 */
	public Drawable validBackground, invalidBackground;
	/**
	 * Together with state, these are the values the backgrounds were last built from; init
	 * compares against them.
	 */
	protected boolean highlighted = false;
	protected int state = -1;
	/**
	 * endIcon is the last non-null right compound drawable and defines the touch target;
	 * actionIcon is what updateEndDrawable installs there.
	 */
	private Drawable endIcon, actionIcon;
	/**
	 * Kept so that dismissDialog can close it after an SMS or call choice.
	 */
	private SmsCallDialog dialog;

	/**
	 * When true, a touch on the end icon is marked ACTION_CANCEL and not passed to TextView; init
	 * sets it to true.
	 */
	private boolean consumeEvent = false;
	/**
	 * Extra pixels added on each side of the end icon's hit box.
	 */
	private int clickTolerance = 5;

	/**
	 * When true, validate2 also reports valid edits while the field has focus, not only on focus
	 * loss.
	 */
	public boolean notifyOnChange = false;


	public TextItemEditText(Context context) {
		super(context);

	}

	public TextItemEditText(Context context, AttributeSet attribSet) {
		super(context, attribSet);
	}

	public TextItemEditText(Context context, AttributeSet attribSet, int defStyle) {
		super(context, attribSet, defStyle);
	}

	// Starts the phone call for the given uri and closes the sms/call dialog
	void placeCall(final Uri callUri) {
		// dismissDialog runs in finally, so the dialog closes whether or not a call activity was
		// found; a missing activity is ignored.
		try {
			try {
				Intent intent = new Intent(Intent.ACTION_CALL);
				intent.setData(callUri);
				ClientProxy.getInstance().host.startActivity(intent);
			} finally {
				dismissDialog();
			}
		} catch (ActivityNotFoundException e) {

		}
	}

	public final void init(byte validation, boolean editable, boolean highlight, int state, String value, Color2 boxColor, byte autoFill, ColorScheme colorScheme, ValueProvider valueProvider, boolean notifyOnChange, ScreenListener keyHandler, Color2 font_color) {
		// Read before super.init, which may change editable, so that a change in editability can
		// trigger a background rebuild below.
		boolean wasEditable = this.editable;
		super.init(validation, editable, value, boxColor, autoFill, colorScheme, valueProvider, keyHandler, font_color);

		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.setOnFocusChangeListener(this);
		this.addTextChangedListener(this);

		this.notifyOnChange = notifyOnChange;

		ViewStyler.setEditable(this, editable);

		// Backgrounds are rebuilt on the first init, or when highlight, state or editability
		// differs from the values they were built with.
		if ((validBackground == null) || (invalidBackground == null) || (this.highlighted != highlight) || (this.state != state) || (wasEditable != editable)) {
			this.highlighted = highlight;
			this.state = state;

			validBackground = ViewStyleFactory.createTextFieldDrawable(this.colorScheme, this.highlighted, this.state, this.editable);
			invalidBackground = ViewStyleFactory.createInvalidTextFieldDrawable(this.colorScheme, this.highlighted, this.state, this.editable);

			// An editable valid field gets the valid background straight away. A read-only field
			// is first checked with InputValidator against its validation type.
			if (valid) {
				if (this.editable) {
					applyValidBackground();
				} else if (this.editable || InputValidator.validate(this.getText().toString(), validationType, true, null)) {
					applyValidBackground();
				} else {
					applyInvalidBackground();
				}
			} else {
				applyInvalidBackground();
			}
		}

		// Types 1, 3 and 4 load an action icon. Any other type keeps whatever actionIcon already
		// held.
		switch (validationType) {
			case 1:
			case 3:
			case 4:
				actionIcon = ViewStyler.createBitmapDrawable((Bitmap) valueProvider.getActionIcon(false));
				break;
			default:
				break;
		}

		// The icon is installed at once only for a non-blank value that already passes validation.
		if ((actionIcon != null) && (InputValidator.validate(value, validation, true, null)) && !StringUtils2.isBlank(value)) {
			updateEndDrawable();
		}

		this.setConsumeEvent(true);

	}

	public final void applyValidBackground() {
		ViewUtils.setBackground(this, validBackground);
	}

	public final void applyInvalidBackground() {
		ViewUtils.setBackground(this, invalidBackground);
	}


	@Override
	public void setValueChangeListener(ValueCallback3 value) {
		this.valueCallback = value;
	}


	/** A plain field has no suggestion list; AutoSuggestEditText opens its drop-down here. */
	protected void showSuggestions() {
	}

	public final void dismissDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	public void setConsumeEvent(boolean consumeEvent) {
		this.consumeEvent = consumeEvent;
	}

	public void setClickTolerance(int clickTolerance) {
		this.clickTolerance = clickTolerance;
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null right drawable leaves endIcon as it was. Bounds are the intrinsic size minus one
		// pixel, e.g. 40x40 gives 0,0,39,39.
		if (right != null) {
			endIcon = right;
			if (endIcon != null) {
				int width = endIcon.getIntrinsicWidth();
				int height = endIcon.getIntrinsicHeight();
				if ((width > 0) && (height > 0)) {
					endIcon.setBounds(0, 0, width - 1, height - 1);
				}
			}
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public void validate2(boolean isOnScreenValidation) {
		// Only editable fields are checked; read-only fields keep the background chosen in init.
		if (editable) {
			// valid is shared state, read by onTouchEvent and onFocusChange.
			valid = InputValidator.validate(getText().toString(), validationType, editable, null);
			Log.i("movii", "TextItemEditText:   validate()  _isValid = " + valid);
			if (valid) {
				applyValidBackground();

				// A blank valid value removes the end icon; a non-blank one installs it through
				// updateEndDrawable.
				if (StringUtils2.isBlank(getText().toString())) {
					clearDrawable();
				} else if (editable) {
					updateEndDrawable();
				} else if (InputValidator.validate(getText().toString(), validationType, true, null)) {
					updateEndDrawable();
				} else {
					applyInvalidBackground();
					clearDrawable();
				}
				// Fires only for an edit that is not an on-screen validation pass, while focused,
				// and when notifyOnChange is set.
				if ((valueCallback != null) && !isOnScreenValidation && hasFocus() && notifyOnChange) {
					valueCallback.onValueBound(this, this.getText().toString());
				}
			} else {
				clearDrawable();
				applyInvalidBackground();
			}
		}
	}

	private void updateEndDrawable() {
		// Types 1, 3 and 4 put actionIcon at the end. Types 2, 5 and 35 remove all compound
		// drawables. Other types leave the drawables unchanged.
		switch (validationType) {
			case 1:
			case 3:
			case 4:
				this.setCompoundDrawables(null, null, actionIcon, null);
				break;
			case 2:
			case 5:
			case 35:
				this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				break;
			default:
				break;
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);

		// Validation runs both when focus is gained and when it is lost.
		validate2(false);

		if (hasFocus) {
			// Gaining focus with an invalid, non-numeric value opens the suggestion list.
			if (!valid && !numeric) showSuggestions();
		}

		if (!hasFocus && valueCallback != null) {
			// Losing focus moves the cursor to the start and reports the value only if it is
			// valid.
			this.setSelection(0);
			if (valid) valueCallback.onValueBound(this, this.getText().toString());
		}
	}

	@Override
	public final void onSmsSelected(final Uri smsUri) {
		// The sms: uri is opened with ACTION_VIEW, and the dialog closes in finally either way.
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(smsUri);
			ClientProxy.getInstance().host.startActivity(intent);
		} catch (ActivityNotFoundException e) {

		} finally {
			dismissDialog();
		}
	}

	@Override
	public final void onCallSelected(final Uri callUri) {
		// Asks for the call and SMS permissions first; the result goes to a UriCallback that holds
		// this field and the tel: uri.
		PermissionRequester.requestPermissions(new String[]{Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS}, ClientProxy.getInstance().host, new UriCallback(this, callUri));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		// Only ACTION_DOWN is examined; every other action goes straight to TextView.
		if (action == MotionEvent.ACTION_DOWN) {
			final int x = (int) event.getX();
			final int y = (int) event.getY();
			boolean eventHandled = false;

			// The icon acts only when it is present, the field is valid and the text is not blank.
			if ((endIcon != null) && valid && !StringUtils2.isBlank(this.getText().toString())) {
				Rect bounds = endIcon.getBounds();
				// Hit area is padded by clickTolerance on each side. With getWidth()=500, icon
				// width 40, tolerance 5 and right padding 10, x must be within 455..495.
				if ((x >= (this.getWidth() - bounds.width() - clickTolerance)) && (x <= this.getWidth() - this.getPaddingRight() + clickTolerance)
						&& (y >= this.getPaddingTop() - clickTolerance) && (y <= getHeight() - getPaddingBottom() + clickTolerance)) {

					// The trimmed value is validated again before use.
					String value = (this.getText().toString()).trim();
					if (InputValidator.validate(value, validationType, true, null)) {
						switch (validationType) {
							case 1:
								// e-mail address
								try {
									Intent emailIntent = new Intent(Intent.ACTION_SEND);
									emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{value});
									emailIntent.setType("plain/text");

									ClientProxy.getInstance().host.startActivity(Intent.createChooser(emailIntent, "E-Mail"));
								} catch (ActivityNotFoundException ex) {

								}
								break;
							case 3:
								// phone number
								value = value.replace(" ", "").replace("/", "").replace("-", "").replace("(", "").replace(")", "");
								final Uri smsUri = Uri.parse("sms:" + value);
								final Uri callUri = Uri.parse("tel:" + value);

								dialog = new SmsCallDialog(ClientProxy.getInstance().host, smsUri, callUri, toastColor, this);
								// The dialog is as wide as the smallest screen dimension reported
								// by ClientProxy.
								dialog.getWindow().setLayout(ClientProxy.getInstance().getSmallestDimension(), ViewGroup.LayoutParams.WRAP_CONTENT);
								dialog.setCancelable(true);
								dialog.show();
								break;
							case 4:
								// link
								try {
									Intent browserIntent = new Intent(Intent.ACTION_VIEW);
									browserIntent.setData(Uri.parse(value));
									ClientProxy.getInstance().host.startActivity(browserIntent);
								} catch (ActivityNotFoundException ex) {

								}
								break;
							default:
								break;
						}
					}
					// Set even when the trimmed value fails validation, so any touch inside the
					// hit box counts as handled.
					eventHandled = true;
					if (consumeEvent) {
						// trigger cancel-click-event!
						event.setAction(MotionEvent.ACTION_CANCEL);
					}
				}
			}

			// Returns false without calling super, so TextView never sees this touch.
			if (eventHandled && consumeEvent) {
				return false;
			}
		}

		return super.onTouchEvent(event);
	}

}
