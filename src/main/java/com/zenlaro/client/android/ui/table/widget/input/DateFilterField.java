/*
 * A date or time filter input for a table search: the superclass opens a picker and stores the
 * chosen value, and this class shows a clear icon on the right and reports each change as a string
 * to a value callback. The four picker callbacks share one pattern: the superclass stores the
 * value, then the clear icon is shown and the listener gets getDateAsString(). Touching the icon
 * clears the text, resets dateSet and sends "" to the listener. Gaining focus opens the picker.
 * When the view is not in touch mode, the d-pad keys move focus within the ancestor tagged as the
 * question view.
 */
package com.zenlaro.client.android.ui.table.widget.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.datetime.time.RadialPickerLayout;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.picker.DateTimeEditText;
import com.zenlaro.client.android.util.text.ViewTagUtil;

import java.util.Date;

public final class DateFilterField extends DateTimeEditText implements
		View.OnClickListener, View.OnFocusChangeListener {

	/* Drawable icon to display in field's right hand side */
	private Drawable clearIcon;
	/**
	 * When true, a touch down on the clear icon becomes ACTION_CANCEL and is reported as handled,
	 * so the superclass never receives it; the constructor sets it to true.
	 */
	private boolean consumeEvent = false;
	/**
	 * Widens the clear icon's hit box by this many units on each side, in the same units as the
	 * touch coordinates.
	 */
	private int clickTolerance = 5;

	/**
	 * Receives this field and the new value string, which is "" after the icon clears the field.
	 */
	private ValueCallback3 valueChangeListener;
	private SearchFocusListener searchFocusListener;
	
	/**
	 * Base types 26, 25 and 27 are mapped to 65, 67 and 66 before reaching the superclass; all
	 * other values pass through unchanged.
	 */
	public DateFilterField(Context context, byte baseType, byte fontSize, ValueProvider iconProvider,
			Paint2 valueLabelPaint, Paint2 errorLabelPaint, String pickerTitle, ColorScheme sizeProvider, Color2 eventStyle) {

		/* Map the base type to the type used by the picker */
		super(context, baseType == 26 ? (byte) 65
		        : baseType == 25 ? (byte) 67
		        : baseType == 27 ? (byte) 66 : baseType, fontSize,
		        iconProvider, null, valueLabelPaint, errorLabelPaint, pickerTitle, sizeProvider, eventStyle);
		// The provider's clear icon is cast to Bitmap, so it must be one or construction fails
		// with a ClassCastException.
		clearIcon = new BitmapDrawable(getResources(), (Bitmap) iconProvider.getClearIcon());
		setConsumeEvent(true);
	}
	
	/**
	 * A null date resets the icon through updateIcon instead of showing the clear icon, and each
	 * call registers this view as its own click listener so a tap opens the picker.
	 */
	public void setDate(Date date, String dateREM, Color2 eventStyle,
			byte fontSize, ColorScheme sizeProvider, ValueProvider iconProvider) {
		super.setValue(date, dateREM, true, false, -1, eventStyle, fontSize, sizeProvider, iconProvider);
		if (date != null) {
			formatText();
		} else {
			updateIcon();
		}
		setOnClickListener(this);
	}
	
	public void setValueChangeListener(ValueCallback3 listener) {
		valueChangeListener = listener;
	}
	
	public void setSearchFieldFocusListener(SearchFocusListener listener) {
		searchFocusListener = listener;
	}

	/**
	 * Runs after a date is picked; the three overloads below repeat the same sequence for the
	 * other picker types.
	 */
	@Override
	public void a(com.datetime.date.b_2 datePicker, int year, int monthOfYear, int dayOfMonth) {
		super.a(datePicker, year, monthOfYear, dayOfMonth);
		formatText();
		if (valueChangeListener != null) {
			valueChangeListener.onValueBound(this, getDateAsString());
		}
	}

	@Override
	public void a(RadialPickerLayout timePicker, int hour, int minute) {
		super.a(timePicker, hour, minute);
		formatText();
		if (valueChangeListener != null) {
			valueChangeListener.onValueBound(this, getDateAsString());
		}
	}

	@Override
	public void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year, int month, int dayOfMonth,
			int hourOfDay, int minute) {
		super.onDateTimeChanged(datePicker, timePicker, year, month, dayOfMonth, hourOfDay, minute);
		formatText();
		if (valueChangeListener != null) {
			valueChangeListener.onValueBound(this, getDateAsString());
		}
	}
	
	@Override
	public void a(com.jzxiang.pickerview.a_2 timePicker, long timeMillis) {
	    super.a(timePicker, timeMillis);
        formatText();
        if (valueChangeListener != null) {
            valueChangeListener.onValueBound(this, getDateAsString());
        }
	}
	/**
	 * Defines whether to consume the {@link MotionEvent#ACTION_DOWN} on the clear icon or not.
	 */
	private void setConsumeEvent(boolean consumeEvent) {

		this.consumeEvent = consumeEvent;
	}

	/**
	 * Defines tolerated space in line with the x and y icon axis that still are
	 * accepted for x icon click event.
	 */
	private void setClickTolerance(int tolerance) {

		clickTolerance = tolerance;
	}

	/**
	 * Setting the drawable with intrinsic bounds gives clearIcon the bounds that onTouch measures;
	 * before the first call those bounds may have zero width.
	 */
	private void formatText() {
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon,
					null);
	}

	@Override
	public void onClick(View v) {
		// A null view is ignored, so no picker opens.
		if (v != null) {
			showPicker();
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Empty text restores the default icon and non-empty text shows the clear icon, then the
		// picker opens unless its dialog is already on screen, which avoids stacking a second one.
		if (hasFocus) {
			if (searchFocusListener != null) searchFocusListener.notifyFocused();
			if (getText().toString().length() == 0) {
				updateIcon();
			}
			else if (getText().toString().length() > 0){
				formatText();
			}
			if (pickerDialog == null || !pickerDialog.isShowing()) {
			    showPicker();
			}
		}
		else {
			// On losing focus, only blank text resets the icon; a set value keeps the clear icon.
			if (StringUtils2.isBlank(getText().toString())) {
				updateIcon();
			}
		}
	}

	/**
	 * Example with a view width (getRight() - getLeft()) of 300, an icon width of 40, a right
	 * padding of 10 and a tolerance of 5: a touch counts when X is between 255 and 295 and Y lies
	 * within the padded height plus or minus 5. The test only runs while the text is not blank.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		/* Standard handling for touch down event */
		if (event.getAction() == MotionEvent.ACTION_DOWN) {

			/* Calculate touched coordinates */
			final int X = (int) event.getX();
			final int Y = (int) event.getY();

			/* Calculate click target icon */
			Rect clearBounds;
			if (clearIcon != null
					&& !StringUtils2.isBlank(getText().toString())) {
				clearBounds = clearIcon.getBounds();
				if ((X >= (getRight() - getLeft() - clearBounds.width()
						- clickTolerance))
						&& (X <= (getRight() - getLeft() - getPaddingRight()
								+ clickTolerance))
						&& (Y >= (getPaddingTop() - clickTolerance))
						&& (Y <= (getHeight() - getPaddingBottom() + clickTolerance))) {
					/* Remove input data, inform listener */
					setText("");
					// Clears the superclass's set flag together with the text, so the field no
					// longer holds a date.
					dateSet = false;
					updateIcon();
					if (valueChangeListener != null) {
						valueChangeListener.onValueBound(this, "");
					}
					if (consumeEvent) {
						event.setAction(MotionEvent.ACTION_CANCEL);
						return true;
					}
				}
			}
		}
		// Any touch that is not a consumed hit on the clear icon gets the superclass's normal
		// touch handling.
		return super.onTouchEvent(event);
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// In touch mode every key returns false and is left to the default handling.
		if (!v.isInTouchMode()) {
			switch (keyCode) {

			/* Consume key press for selection widget */
			case KeyEvent.KEYCODE_DPAD_UP:
				// When no picker is showing, DPAD_UP is left unconsumed.
				if (pickerDialog != null && pickerDialog.isShowing()) {
					consumed = super.onKey(v, keyCode, event);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				/* Consume key press for selection widget when dialog is showing */
				if (pickerDialog != null && pickerDialog.isShowing()) {
					consumed = super.onKey(v, keyCode, event);
				}

				/* Manually navigate from editView to next one. */
				else {
					// Focus moves only on the press, not on ACTION_UP, so one key press moves it
					// once; the release is still consumed.
					if (event.getAction() != KeyEvent.ACTION_UP) {
						View nextView = FocusFinder.getInstance()
								.findNextFocus(ViewTagUtil.findAncestorWithTag(
										DateFilterField.this,
										R.id.tag_question_view), this,
										View.FOCUS_DOWN);
						if (nextView != null) {
							nextView.requestFocus();
						}
					}
					consumed = true;
				}
				break;

			/* Navigating within EditText left */
			case KeyEvent.KEYCODE_DPAD_LEFT:

				/* Manually navigate from editView to previous one */
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Left and right always move focus to the neighbouring view in the tagged
					// ancestor and are always consumed, whatever the cursor position.
					View nextView = FocusFinder.getInstance().findNextFocus(
							ViewTagUtil.findAncestorWithTag(
									DateFilterField.this,
									R.id.tag_question_view), this,
							View.FOCUS_LEFT);
					if (nextView != null) {
						nextView.requestFocus();
					}
				}
				consumed = true;
				break;

			/* Navigating within EditText right */
			case KeyEvent.KEYCODE_DPAD_RIGHT:

				/* Manually navigate from editView to next one. */
				if (event.getAction() != KeyEvent.ACTION_UP) {
					View nextView = FocusFinder.getInstance()
							.findNextFocus(ViewTagUtil.findAncestorWithTag(
									DateFilterField.this,
									R.id.tag_question_view), this,
									View.FOCUS_RIGHT);
					if (nextView != null) {
						nextView.requestFocus();
					}
				}
				consumed = true;
				break;
			default:
				consumed = super.onKey(v, keyCode, event);	
			}
		}
		return consumed;
	}

}
