package com.zenlaro.client.android.ui.table.widget.input;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;

import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.textitem.widget.SelectionEditText;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.ViewTagUtil;

/**
 * Text field using a pop up dialog for representing a persons answer of a boolean based radio question.
 * Answers consist of 3 possible entries or statuses 0, 1 and 2 depending on the field's state as
 * 'no filter', 'unselected' or 'selected'.
 *
 */
public final class OptionTextField extends SelectionEditText {

    /**
     * When false, only the drop-down icon is created, and onAction leaves text and drawables as
     * the superclass set them.
     */
    public boolean hasIcons;
    
	/* Drawables for possible question status states */
	private final Drawable xIcon;
	private final Drawable unselectedIcon;
	private final Drawable noFilterIcon;

	private ValueCallback3 valueChangeListener;
	private SearchFocusListener searchFocusListener;
	
	/**
	 * Default constructor setting drawables for possible value icons.
	 *
	 * @param context defines the current context getting handled by view
	 * @param hasIcons defines whether the field should show state icons or not
	 */
	public OptionTextField(Context context, boolean hasIcons, String value, Color2 attributes, byte align,
	        String title, LabelItem[] answers, Color2 titleStyle, byte dialogAlign, int dialogStyle,
	        ColorScheme sizeProvider, ValueProvider iconProvider, ScreenListener listener, Color2 decorations, Color2 colorScheme) {
		super(context, value, attributes, align, title, answers, true, titleStyle, dialogAlign, dialogStyle, sizeProvider, iconProvider, listener, decorations, colorScheme);

		/* Initialize drawables */
		this.hasIcons = hasIcons;
		xIcon = hasIcons ? ViewStyler.createBitmapDrawable((Bitmap) iconProvider.getSelectedIcon()) : null;
		unselectedIcon = hasIcons ? ViewStyler.createBitmapDrawable((Bitmap) iconProvider.getUnselectedIcon()) : null;
		// Always created regardless of hasIcons, since it sits on the right in all three states.
		noFilterIcon = ViewStyler.createBitmapDrawable((Bitmap) iconProvider.getDropDownIcon());
	}

	@Override
	public void setValueChangeListener(ValueCallback3 listener) {
		valueChangeListener = listener;
	}
	
	public void setSearchFieldFocusListener(SearchFocusListener listener) {
		searchFocusListener = listener;
	}

	/* (non-Javadoc)
	 * @see com.zenlaro.client.android.ui.commons.listener.ListItemListener#onAction(int, java.lang.Object)
	 */
	@Override
    public void onAction(int index, Object tag) {
		
		/* Set answer as result of question based on user selection */
		super.onAction(index, tag);

		// With icons the text is cleared and the state is shown only by drawables: a left icon per
		// state, with the drop-down icon always on the right.
		if(hasIcons) {
			setText("");
			
			/* Set compound bitmap for display */
			switch (index) {
	
			/* Value remains no compound bitmap for 'NO FILTER' selection */
			case 0:
				// Index 0 shows only the right-hand drop-down icon.
				setCompoundDrawablesWithIntrinsicBounds(null, null, noFilterIcon, null);
				break;
	
			/* Show unselected icon for selection index unselected */
			case 1:
				setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, noFilterIcon, null);
				break;
	
			/* Show selected icon for selection index selected */
			case 2:
				setCompoundDrawablesWithIntrinsicBounds(xIcon, null, noFilterIcon, null);
				break;
			}
		}
		
		if (valueChangeListener != null) {
			// The listener gets the selected answer's value, not its displayed label. index must
			// be valid in answers.
			valueChangeListener.onValueBound(this, answers.get(index).item.primaryKey);
		}
		
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Only focus gain is handled, so focus loss never reaches the superclass. The superclass
		// focus handling runs only in touch mode, after the keyboard is hidden.
		if (hasFocus) {
			if (searchFocusListener != null) searchFocusListener.notifyFocused();
			KeyboardUtils.hideKeyboard();
			if (v != null && v.isInTouchMode()) {
				super.onFocusChange(v, hasFocus);
			}
		}
	}
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		if (!v.isInTouchMode()) {
			// Keys are handled only outside touch mode. Up and down reach the superclass only
			// while the dialog shows.
			switch (keyCode) {

			/* Consume key press for selection widget */
			case KeyEvent.KEYCODE_DPAD_UP:
				if (dropDownDialog != null && dropDownDialog.isShowing()) {
					consumed = super.onKey(v, keyCode, event);
				}
				break;

			case KeyEvent.KEYCODE_DPAD_DOWN:

				/* Consume key press for selection widget when dialog is showing */
				if (dropDownDialog != null && dropDownDialog.isShowing()) {
					consumed = super.onKey(v, keyCode, event);
				}

				/* Manually navigate from editView to next one. */
				else {
					if (event.getAction() != KeyEvent.ACTION_UP) {
						View nextView = FocusFinder.getInstance()
								.findNextFocus(ViewTagUtil.findAncestorWithTag(
										OptionTextField.this,
										R.id.tag_question_view), this,
										View.FOCUS_DOWN);
						if (nextView != null) {
							nextView.requestFocus();
						}
					}
					consumed = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Left leaves the field at index 0 or -1, or when the dialog exists but is
					// hidden. Otherwise the superclass handles it, including any index above 0
					// while no dialog exists yet.
					if (selectedIndex == 0
							|| selectedIndex == -1
							|| (dropDownDialog != null && !dropDownDialog
									.isShowing())) {
						View nextView = FocusFinder.getInstance().findNextFocus(
								ViewTagUtil.findAncestorWithTag(
										OptionTextField.this,
										R.id.tag_question_view), this,
								View.FOCUS_LEFT);
						if (nextView != null) {
							nextView.requestFocus();
						}
						consumed = true;
					}
					else {
						consumed = super.onKey(v, keyCode, event);
					}
				}
				else {
					// Up events are always consumed.
					consumed = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Right leaves the field at the last answer or when the dialog exists but is
					// hidden. Example: with three answers, index 2 moves focus right.
					if (selectedIndex == answers.size() - 1
							|| (dropDownDialog != null && !dropDownDialog
									.isShowing())) {
						View nextView = FocusFinder.getInstance()
								.findNextFocus(ViewTagUtil.findAncestorWithTag(
										OptionTextField.this,
										R.id.tag_question_view), this,
										View.FOCUS_RIGHT);
						if (nextView != null) {
							nextView.requestFocus();
						}
						consumed = true;
					}
					else {
						consumed = super.onKey(v, keyCode, event);
					}
				}
				else {
					consumed = true;
				}
				break;
			default:
				consumed = super.onKey(v, keyCode, event);
				break;
			}
		}
		return consumed;
	}
}
