/*
 * A clickable chip-style button whose caption, optional icon, border and colours are set through
 * updateContent, both at construction and later. Taps, and, outside touch mode, releases of D-pad
 * right, left and center, all go through onClick. onClick hides the keyboard, passes focus through
 * the button and releases it, then calls the ValueCallback3 listener with a null value. Enter is
 * passed to KeyboardUtils together with the screen's key handler.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewSpanUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TextItemButton extends ZenlaroCompoundButton implements View.OnClickListener, View.OnKeyListener {
	/**
	 * Gates onClick and, through updateContent, decides focusability, cursor visibility and state
	 * styling.
	 */
	private boolean clickable;

	private ValueCallback3 listener;
	private ScreenListener keyHandler;

	public TextItemButton(final Context context, final Bitmap icon, byte corner_style, int border_size[], Color2 boxColor, byte textType, String caption, ScreenListener keyHandler, boolean clickable) {
		super(context);

		this.clickable = clickable;

		// The background drawable is created only here, from the constructor's clickable flag.
		Drawable background = ViewStyleFactory.createBorderStateDrawable(corner_style, border_size, clickable);
		ViewUtils.setBackground(this, background);

		this.setOnClickListener(this);

		updateContent(icon, corner_style, border_size, boxColor, textType, caption, clickable);

		// Not focusable in touch mode, so a tap fires onClick without first taking focus.
		setFocusableInTouchMode(false);
		this.setOnKeyListener(this);
		this.keyHandler = keyHandler;
	}

	public final void updateContent(final Bitmap icon, byte corner_style, int border_size[], Color2 boxColor, byte textType, String caption, boolean clickable) {
		this.clickable = clickable;
		if (icon != null) {
			// With an icon, the vertical padding is halved, e.g. a chipPaddingY of 8 becomes 4.
			// Without an icon, the full padding and the plain caption are used.
			this.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY / 2, Dimens.badgePaddingX, Dimens.badgePaddingY / 2);
			this.setText(ViewSpanUtils.createIconText(caption, ViewStyler.createBitmapDrawable(icon), this));
		} else {
			this.setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY, Dimens.badgePaddingX, Dimens.badgePaddingY);
			this.setText(caption);
		}
		this.setMinimumHeight(TextMetrics.textHeightMedium);

		ViewStyler.styleButtonWithState(this, corner_style, border_size, boxColor, textType, clickable);

		// A non-clickable button cannot take focus, so key navigation skips it.
		this.setFocusable(clickable);
		this.setCursorVisible(clickable);
	}

	public final void setValueChangeListener(ValueCallback3 listener) {
		this.listener = listener;
	}

	@Override
	public final void setId(int id) {
		super.setId(id);
	}

	@Override
	public final void onClick(View v) {
		// Taking focus and then clearing it makes whichever field had focus lose it before the
		// listener runs.
		if (v != null && v instanceof Button && clickable) {
			KeyboardUtils.hideKeyboard();
			this.requestFocus();
			this.requestFocusFromTouch();
			this.clearFocus();
			if (listener != null) {
				listener.onValueBound(v, null);
			}
		}
	}

	@Override
	public final boolean onKey(View v, int keyCode, KeyEvent event) {
		// Keys are handled only outside touch mode; in touch mode every key returns false.
		if (!v.isInTouchMode()) {
			switch (keyCode) {
				case KeyEvent.KEYCODE_DPAD_RIGHT:
				case KeyEvent.KEYCODE_DPAD_LEFT:
				case KeyEvent.KEYCODE_DPAD_CENTER:
					// D-pad keys are consumed on both down and up, but the click fires only on
					// ACTION_UP, so one press clicks once.
					if (event.getAction() == KeyEvent.ACTION_UP) {
						onClick(v);
					}
					return true;
				case KeyEvent.KEYCODE_ENTER:
					// Whether Enter is consumed is decided by KeyboardUtils.
					boolean ret = KeyboardUtils.handleEnterKey(v, event, keyHandler);
					return ret;
			}
		}
		return false;
	}

}
