/*
 * Single-line search field that reports queries to a SearchBarListener after a pause in typing.
 * Each text change cancels the pending what-1 message on SearchTextHandler and posts a new one
 * holding the current text, which comes back to notifyQuery once the delay passes. Emptying the
 * field, or tapping the right-hand clear icon, reports an empty query at once, and isEmpty, kept
 * by the watcher callbacks, chooses between those paths. setup must run before use, since it
 * installs the listeners, drawables and input settings.
 */
package com.zenlaro.client.android.ui.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bridelin.app.icons.Density;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.util.EditTextUtils;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.ViewTagUtil;

public class SearchEditText extends CustomEditText implements TextWatcher, View.OnFocusChangeListener, View.OnKeyListener {
	
	private static final String TAG = SearchEditText.class.getSimpleName();
	private final int lines = 1;
	private final int alpha = 255;
	private ScreenListener searchConfig;
	private Drawable clearIcon;
	/**
	 * When true, a tap on the clear icon is not passed to the superclass; setup sets it to true.
	 */
	private boolean consumeEvents = false;
	private int clickTolerance = 5;
	/**
	 * True while the field holds no text; afterTextChanged uses it to choose between an immediate
	 * empty query and a delayed one.
	 */
	protected boolean isEmpty = true;
	private final Handler searchHandler;
	private Drawable placeholderDrawable;
	private Drawable actionDrawable;
	private Drawable defaultDrawable;
	private SearchBarListener searchBarListener;

	public SearchEditText(final Context context) {
		super(context);
		searchHandler = new SearchTextHandler(this);
	}

	public void setSearchBarListener(SearchBarListener searchBarListener) {
		this.searchBarListener = searchBarListener;
	}

	/**
	 * setup and initialise
	 */
	public final void setup(String textToSetWithDilaogSetup, ValueProvider valueProvider, ScreenListener searchConfig) {
		this.searchConfig = searchConfig;
		setOnEditorActionListener(new SearchEditorActionListener(this));
		setSingleLine(true);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnFocusChangeListener(this);
		setOnKeyListener(this);
		setCursorVisible(true);
		actionDrawable = ViewStyler.createBitmapDrawable((Bitmap) valueProvider.getClearIcon());
		defaultDrawable = ViewStyler.createBitmapDrawable((Bitmap) valueProvider.getSearchFieldIcon());
		Density.density5.scale(getContext().getResources().getDisplayMetrics().density);
		if (StringUtils2.isBlank(textToSetWithDilaogSetup)) {
			// Blank initial text shows no right-hand drawable; otherwise the clear icon is shown
			// and isEmpty is cleared by hand, because the watcher isn't attached yet.
			setActionDrawableRight(null);
		} else {
			setActionDrawableRight(actionDrawable);
			setText(textToSetWithDilaogSetup);
			isEmpty = false;
		}
		ViewStyler.setMaxLength((TextView) this, 255);
		setConsumeEvent(true);
		ViewStyler.setImeAction(this, EditorInfo.IME_ACTION_DONE);
		// setInputType comes after applyInputType, so the plain-text, no-suggestions type is the
		// one that holds.
		EditTextUtils.applyInputType(this, (byte) 0); // Input type of this field
		setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Attached last, so the text set earlier in setup neither schedules nor reports a query.
		addTextChangedListener(this);
	}

	private void setActionDrawableRight(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
	}

	private void setActionDrawableLeft(Drawable drawable) {
		setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	private void setConsumeEvent(boolean consumeEvent) {
		consumeEvents = consumeEvent;
	}

	private void setClickTolerance(int clickTolerance) {
		this.clickTolerance = clickTolerance;
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		if (right != null) {
			clearIcon = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			if (clearIcon != null && !StringUtils2.isBlank(getText().toString())) {
				Rect bounds = clearIcon.getBounds();
				// The hit area is the icon's width plus the tolerance, measured from the right
				// edge. Example: width 300, icon 40, right padding 10 and tolerance 5 give x from
				// 255 to 295, and y from top padding minus 5 to height minus bottom padding plus
				// 5.
				if ((x >= (this.getRight() - this.getLeft() - bounds.width() - clickTolerance))
						&& (x <= ((this.getRight() - this.getLeft()) - this.getPaddingRight()) + clickTolerance)
						&& (y >= this.getPaddingTop() - clickTolerance)
						&& (y <= this.getHeight() - this.getPaddingBottom() + clickTolerance)) {
					this.requestFocus();
					this.setText("");
					searchHandler.removeMessages(1);//remove pending message
					notifyQuery("");
					if (consumeEvents) {
						// Turning the down event into a cancel and returning false keeps the
						// superclass from handling it, and the view gets no further events of this
						// gesture.
						event.setAction(MotionEvent.ACTION_CANCEL);
						return false;
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}

	protected final void notifyQuery(String text) {
		if(searchBarListener != null) {
			searchBarListener.onQueryChanged(text);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (!isEmpty) {
			searchHandler.removeMessages(1);//remove pending message
			//delay with new text
			final Message message = Message.obtain(searchHandler, 1, getText().toString());
			// A single character waits twice KeyboardUtils.delayMillis, longer edits wait once;
			// every new edit restarts the wait, so only the last text of a burst is reported.
			if (s != null && s.toString().length() == 1) {//first key press
				searchHandler.sendMessageDelayed(message, KeyboardUtils.delayMillis * 2);
			} else {//all other key presses
				searchHandler.sendMessageDelayed(message, KeyboardUtils.delayMillis);
			}
		} else {
			searchHandler.removeMessages(1);//remove pending message	
			// Reported directly, so clearing the field updates the listener without waiting.
			if (searchBarListener != null) {
				searchBarListener.onQueryChanged("");
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// From an empty field the clear icon is put back and isEmpty set; onTextChanged corrects
		// the flag right after.
		if (getText().toString().length() == 0) {
			setActionDrawableRight(actionDrawable);
			isEmpty = true;
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// True only when the change leaves the field empty: deleting the last character gives
		// start 0, count 0, length 0, while typing one character into an empty field gives count
		// 1, so false.
		isEmpty = start == 0 && count == 0 && getText().toString().length() == 0;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// The keyboard is toggled only on focus gained outside touch mode, and not when the stored
		// input preference is 1.
		if (hasFocus && !v.isInTouchMode() && KeyboardUtils.getInputPreference(getContext()) != 1) {
			KeyboardUtils.toggleKeyboard();
		}
		if (hasFocus && getText().toString().length() == 0) {//focus on empty text field
			setActionDrawableRight(placeholderDrawable);
		} else if (hasFocus && getText().toString().length() > 0) {//focus on text filled field
			setActionDrawableRight(actionDrawable);
		} else if (!hasFocus) {//remove focus
			if (StringUtils2.isBlank(getText().toString())) {
				setActionDrawableRight(placeholderDrawable);
			}
			// Losing focus always hides the keyboard, so clearing focus on Done in
			// SearchEditorActionListener hides it too.
			KeyboardUtils.hideKeyboardFor(this);
		}//end else
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean handled = false;
		// Keys are handled only outside touch mode; in touch mode nothing is consumed.
		if (!v.isInTouchMode()) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_ENTER:
				handled = KeyboardUtils.handleEnterKey(v, event, searchConfig);
				break;
			case KeyEvent.KEYCODE_DPAD_DOWN:
				// Searches for the next focusable view below this one inside the nearest ancestor
				// tagged tag_question_view; DOWN is consumed even when nothing is found, so the
				// default focus move never runs.
				ViewGroup parent = ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view);
				if (parent != null) {
					View nextFocus = FocusFinder.getInstance().findNextFocus(parent, this, View.FOCUS_DOWN);
					if (nextFocus != null) {
						nextFocus.requestFocus();
					}
				}
				handled = true;
				break;
			default:
				break;
			}
		}
		return handled;
	}
}
