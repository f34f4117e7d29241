/*
 * A multi-line text box with a fixed line count, built on AutoSuggestEditText2. init must be
 * called to set up listeners, line count, background style and the touch and key listeners. The
 * value is reported to the listener whenever focus is lost. When notifyOnChange is set, it is also
 * reported on each validate2 call made while focused that is not an on-screen validation pass.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.AutoSuggestEditText2;
import com.zenlaro.client.android.ui.util.ViewStyler;

public class TextItemTextBox extends AutoSuggestEditText2 {
	private ValueCallback3 listener = null;
	private boolean notifyOnChange = false;
	private int maxLength = Integer.MAX_VALUE;
	private int lines;


	public TextItemTextBox(Context context) {
		super(context);
	}

	public TextItemTextBox(Context context, AttributeSet attribSet) {
		super(context, attribSet);
	}

	public TextItemTextBox(Context context, AttributeSet attribSet, int defStyle) {
		super(context, attribSet, defStyle);
	}


	public final void init(byte validation, boolean editable, String value, Color2 boxColor, byte autoFill, ColorScheme colorScheme, ValueProvider valueProvider, boolean notifyOnChange, final int lines, Color2 font_color, boolean isHightlighted, int state) {
		// The key handler is passed as null; keys go to the TextBoxKeyListener set below.
		super.init(validation, editable, value, boxColor, autoFill, colorScheme, valueProvider, null, font_color);

		// Text is anchored to the top while keeping the existing horizontal gravity.
		this.setGravity(this.getGravity() | Gravity.TOP);
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.setOnFocusChangeListener(this);

		this.addTextChangedListener(this);

		this.setSingleLine(false);
		this.setMaxLines(lines);
		this.setLines(lines);

		this.lines = lines;

		this.notifyOnChange = notifyOnChange;
		applyStyle(isHightlighted, state, editable);

		ViewStyler.setEditable(this, editable);

		this.setOnTouchListener(new TextBoxTouchListener(this));
		this.setOnKeyListener(new TextBoxKeyListener(this));

	}

	@Override
	public void setValueChangeListener(ValueCallback3 value) {
		this.listener = value;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		// Losing focus moves the cursor to the start and reports the value without any validation.
		if (!hasFocus && listener != null) {
			this.setSelection(0);
			listener.onValueBound(this, this.getText().toString());
		}

	}

	@Override
	public final void validate2(boolean isOnScreenValidation) {
		// No input validation happens here; the method only decides whether to notify.
		if (listener != null) {

			if (!isOnScreenValidation && hasFocus() && notifyOnChange) {
				listener.onValueBound(this, this.getText().toString());
			}
		}
	}

	public final void applyStyle(boolean isHightlighted, int state, boolean editable) {
		// There is no invalid background; the style depends only on highlight, state and
		// editability.
		Drawable background = ViewStyleFactory.createTextFieldDrawable(colorScheme, isHightlighted, state, editable);
		ViewUtils.setBackground(this, background);
	}

}
