package com.zenlaro.client.android.ui.table.widget.input;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.commons.listener.ListItem;
import com.zenlaro.client.android.ui.commons.listener.ListItemListener;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;

import java.util.ArrayList;

/**
 * EditText field with drop down functionality for selecting a checkbox search filter response.
 * Possible values are no filter (default), an unselected and a selected checkbox, each
 * converted internally into a search value.
 * 
 */
public final class DropDownFilterField extends CustomEditText implements
		View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, ListItemListener {

	/* Currently selected answer item */
	private int selectedIndex;

	/* All possible answers items */
	private String[] options;

	/* Options dialogue to show */
	public DropDownDialog dialog;

	/* View variables for display */
	private byte gravity;
	private Color2 style;

	/* View variables for the dialogue */
	private Color2 titleStyle;
	private byte dialogGravity;
	private String title;
	private ColorScheme sizeProvider;
	private ValueProvider iconProvider;

	/* Used icons */
	private Drawable unselectedIcon;
	private Drawable clearIcon;

	/* Handler to process enter key */
	private ScreenListener enterHandler;

	private ValueCallback3 valueChangeListener;
	
	/* Listener notified when the field gains focus */
	private SearchFocusListener searchFocusListener;
	
	public void setValueChangeListener(ValueCallback3 listener) {
		valueChangeListener = listener;
	}
	
	public void setSearchFieldFocusListener(SearchFocusListener listener) {
		searchFocusListener = listener;
	}
	
	/**
	 * Stays null until the first selection; only onAction assigns it.
	 */
	private String searchValue;
	
	/**
	 * Returns current search value.
	 */
	public String getSearchValue() {
		return searchValue;
	}

	protected DropDownFilterField() {
		super(null);
	}

	/**
	 * Triggered by user action.
	 * 
	 * @param index
	 *            Chosen index of selected answer String[] answers list
	 */
	@Override
	public void onAction(int index, Object value) {
		dialog.dismiss();
		selectedIndex = index;

		/* Convert chosen value into search value */
		switch (selectedIndex) {
		case 0:
			searchValue = "CODE_CHKBOX_NOFILTER";
			break;
		case 1:
			searchValue = "CODE_CHKBOX_UNSELECTED";
			break;
		case 2:
			searchValue = "X";
			break;
		}

		/* Set compound bitmap for display */
		switch (selectedIndex) {

		/* Value remains no compound bitmap for 'NO FILTER' selection */
		case 0:
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			break;

		/* Show unselected icon for selection index unselected */
		case 1:
			setCompoundDrawablesWithIntrinsicBounds(unselectedIcon, null, null, null);
			break;

		/* Show selected icon for selection index selected */
		case 2:
			setCompoundDrawablesWithIntrinsicBounds(clearIcon, null, null, null);
			break;
		}
		// The listener receives the option label, not the search value.
		if (valueChangeListener != null) {
			valueChangeListener.onValueBound(this, options[index]);
		}
	}

	@Override
	public void onClick(View v) {
		showDropDown();
	}

	/**
	 * Shows dropdown overlay for answer selection.
	 */
	public void showDropDown() {

		ArrayList<ListItem> items = new ArrayList<ListItem>();

		// Only the first three options get list items. Each Integer tag equals its index, and only
		// indices 1 and 2 carry a checkbox icon.
		for (int i = 0; i < options.length; i++) {
			switch (i) {
			case 0:
				items.add(new ListItem(i, options[i], null, null, null, new Integer(0), null,
						style, gravity));
				break;
			case 1:
				items.add(new ListItem(i, options[i], null, null, null, new Integer(1),
						(Bitmap) iconProvider.getCheckboxIcon(false), style, gravity));
				break;
			case 2:
				items.add(new ListItem(i, options[i], null, null, null, new Integer(2),
						(Bitmap) iconProvider.getCheckedIcon(), style, gravity));
				break;
			}
		}

		// The width is the smallest screen dimension and is reapplied on every show, whether the
		// dialog is new or reused.
		int dialogWidth = ClientProxy.getInstance().getSmallestDimension();

		// The dialog is built once and reused; later calls only replace its items.
		if (dialog == null) {
			dialog = new DropDownDialog(ClientProxy.getInstance().host, title, titleStyle,
					dialogGravity, items, this, sizeProvider, iconProvider);

			dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			dialog.setCancelable(true);
		}
		else {
			dialog.setItems(items);
			dialog.getWindow().setLayout(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		if (dialog != null) dialog.show();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The keyboard is hidden because the value comes only from the dropdown. In touch mode
		// focusing opens the dropdown; otherwise a click opens it.
		if (hasFocus) {
			if (searchFocusListener != null) searchFocusListener.notifyFocused();
			KeyboardUtils.hideKeyboard();
			if (v != null && v.isInTouchMode()) {
				showDropDown();
			}
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Keys are handled only outside touch mode. Left, right and up are swallowed so focus
		// stays here, down is left to default navigation, and enter goes to enterHandler.
		if (!v.isInTouchMode()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
				consumed = true;
				break;
			case KeyEvent.KEYCODE_ENTER:
				consumed = KeyboardUtils.handleEnterKey(v, event, enterHandler);
				break;
			}
		}
		return consumed;
	}
}
