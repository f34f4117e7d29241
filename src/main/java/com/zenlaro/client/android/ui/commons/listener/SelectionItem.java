/*
 * Builds one selectable row whose layout depends on SelectionType, and keeps its selection state
 * on the embedded compound button. CHECK_BOX, RADIO, CENTERED and ICON wrap only the button, while
 * the remaining types add a focusable text view beside it that has its own touch, key and focus
 * listeners. Touches and DPAD_CENTER or SPACE key-ups end in onClick, which toggles the state (or,
 * for SINGLE, sets it) and reports the id and the button's selected flag to the SelectionListener.
 * An ENTER key-up is passed to ScreenListener.onCancel instead. addLabel and updateLabel manage an
 * optional label added below the row.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.valuetext.ValueTextView;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

/**
 * A layout for choosing elements in a list
 */
public final class SelectionItem extends LinearLayout implements View.OnClickListener, View.OnFocusChangeListener,
		View.OnKeyListener, View.OnTouchListener {
	/**
	 * Fixed at construction; it decides the layout, which listeners are attached, and whether a
	 * click toggles the selection or only sets it.
	 */
	private final SelectionType type;
	/**
	 * Holds the selection state: isSelected and setSelected read and write this button rather than
	 * the layout itself.
	 */
	public final ZenlaroCompoundButton button;
	/**
	 * Only created in the default layout branch, so it stays null for CHECK_BOX, RADIO, CENTERED
	 * and ICON; callers must check for null.
	 */
	public TextView textView;
	private Activity activity;
	private SelectionListener listener;
	/**
	 * Gates onClick and onTouch: when false, clicks are ignored and touches return false without
	 * changing state.
	 */
	private boolean enabled;
	private int extra;
	private LinearLayout wrapper;
	private boolean touchActive = true;

	/**
	 * Receives onCancel on an ENTER key-up; only assigned for types other than CENTERED, so it
	 * stays null there.
	 */
	ScreenListener callback;

	/**
	 * initialize item for selecting elements
	 *
	 * @param context      the view context
	 * @param selectType   the type of the selection item
	 * @param id           the id
	 * @param text         the text
	 * @param isSelected   the selection state
	 * @param iconLeft     an optional icon for the left side
	 * @param background   colors for different states
	 * @param extra        a numeric information for the handling item
	 * @param enabled      the enabled state
	 * @param changeAction a listener for changes of the state
	 */
	public SelectionItem(Context context, SelectionType selectType, int id, String text, boolean isSelected,
			Bitmap iconLeft, StateListDrawable background, int extra, boolean enabled,
			SelectionListener changeAction, ScreenListener screenListener) {
		super(context);
		type = selectType;
		button = new ZenlaroCompoundButton(context);
		ViewUtils.setBackground(button, background);
		this.setOrientation(LinearLayout.VERTICAL);
		switch (type) {
			case CHECK_BOX:
			case RADIO:
			case CENTERED:
				// The item fills its parent, and the button sits in a wrap-content wrapper that is
				// centred vertically, and horizontally too for CENTERED.
				setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				setPadding(0, 0, 0, 0);

				LayoutParams checkboxParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				checkboxParams.gravity = Gravity.CENTER_VERTICAL;
				button.setLayoutParams(checkboxParams);
				wrapper = new LinearLayout(getContext());
				LayoutParams wrapperParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				wrapperParams.gravity = Gravity.CENTER_VERTICAL;
				if (type == SelectionType.CENTERED) {
					wrapperParams.gravity |= Gravity.CENTER_HORIZONTAL;
				}
				wrapper.setLayoutParams(wrapperParams);
				wrapper.addView(button);
				addView(wrapper);
				// Only RADIO routes clicks and touches from the button itself; CHECK_BOX and
				// CENTERED attach no button listeners here.
				if (type == SelectionType.RADIO) {
					button.setOnClickListener(this);
					button.setOnTouchListener(this);
				}
				// For every type except CENTERED, setState repeats this at the end of the
				// constructor.
				button.setEnabled(enabled);
				break;
			case ICON:
				setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				setPadding(0, 0, 0, 0);

				LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				buttonParams.gravity = Gravity.CENTER_VERTICAL;
				button.setLayoutParams(buttonParams);
				wrapper = new LinearLayout(getContext());
				LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.CENTER_VERTICAL;
				wrapper.setLayoutParams(params);
				wrapper.addView(button);
				addView(wrapper);

				// ICON handles clicks and touches on the whole item rather than on the button.
				this.setOnClickListener(this);
				this.setOnTouchListener(this);
				break;
			default:
				// Remaining types (such as MULTI and SINGLE) get a row of wrap-content height: the
				// button first, then a text view filling the rest of the width.
				setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				LinearLayout container = new LinearLayout(context);
				container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				LayoutParams paramsButton = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				button.setLayoutParams(paramsButton);

				container.addView(button);

				textView = new TextView(getContext());
				LayoutParams textParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				textParams.gravity = Gravity.CENTER_VERTICAL;
				textView.setLayoutParams(textParams);
				textView.setFocusable(true);
				textView.setFocusableInTouchMode(true);
				textView.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View arg0, MotionEvent arg1) {
						// handleTouch turns ACTION_UP into onClick, then the event goes to
						// LinearLayout's own onTouchEvent for this item, whose result decides
						// whether it is consumed.
						handleTouch(arg0, arg1);
						return SelectionItem.super.onTouchEvent(arg1);
					}
				});
				textView.setOnKeyListener(new OnKeyListener() {

					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						// ENTER, DPAD_CENTER and SPACE are consumed on both down and up but only
						// act on up; any other key returns false so default handling continues.
						boolean res = true;
						switch (keyCode) {
							case KeyEvent.KEYCODE_ENTER:
								if (callback != null && event.getAction() == MotionEvent.ACTION_UP) {
									callback.onCancel();
								}
								break;
							// DPAD_CENTER and SPACE only call onClick on key up.
							case KeyEvent.KEYCODE_DPAD_CENTER:
								if (event.getAction() == MotionEvent.ACTION_UP) {
									onClick(v);
								}
								break;
							case KeyEvent.KEYCODE_SPACE:
								if (event.getAction() == MotionEvent.ACTION_UP) {
									onClick(v);
								}
								break;
							default:
								res = false;
								break;
						}
						return res;
					}
				});
				textView.setOnFocusChangeListener(new OnFocusChangeListener() {

					@Override
					public void onFocusChange(View arg0, boolean arg1) {
						if (arg0 != null) {
							if (type == SelectionType.MULTI || type == SelectionType.SINGLE) {
								if( arg1 ) {
									// With a hardware keyboard, moving focus onto a SINGLE row
									// selects it, because performClick runs the item's click
									// listener, which is onClick.
									if( type == SelectionType.SINGLE && KeyboardUtils.hasHardwareKeyboard(getContext()) ) {
										performClick();
									}
								}
							}
						}
					}
				});
				container.addView(textView);
				addView(container);
				this.setOnClickListener(this);
				this.setOnTouchListener(this);
				// Focus arriving on the item is forwarded to the text view by onFocusChange.
				this.setOnFocusChangeListener(this);
				this.setOnKeyListener(this);
				break;
		}

		this.enabled = enabled;
		this.extra = extra;
		// CENTERED stops here: it takes no focus, and gets no id, change listener or callback,
		// only its initial selection.
		if( type == SelectionType.CENTERED ) {
			setFocusable(false);
			setSelected(isSelected);
		} else {
			setFocusable(true);
			setFocusableInTouchMode(true);

			// The button never takes key focus; it may take touch-mode focus only for types other
			// than MULTI and SINGLE.
			button.setFocusable(false);

			if( type == SelectionType.MULTI || type == SelectionType.SINGLE ) {
				button.setFocusableInTouchMode(false);
			} else {
				button.setFocusableInTouchMode(true);
			}

			callback = screenListener;

			isFirstSelectionItem = false;
			// Uses the same key mapping as the text view, except that DPAD_CENTER and SPACE report
			// the item itself to onClick.
			setOnKeyListener(new OnKeyListener() {
				@Override
				public boolean onKey(View arg0, int keyCode, KeyEvent arg2) {
					boolean res = true;
					switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
							if (callback != null) {
								if (arg2.getAction() == MotionEvent.ACTION_UP) {
									callback.onCancel();
								}
							}
							break;
						case KeyEvent.KEYCODE_DPAD_CENTER:
							if (arg2.getAction() == MotionEvent.ACTION_UP) {
								onClick(arg0);
							}
							break;
						case KeyEvent.KEYCODE_SPACE:
							if (arg2.getAction() == MotionEvent.ACTION_UP) {
								onClick(arg0);
							}
							break;
						default:
							res = false;
							break;
					}

					return res;
				}
			});
			// Text and icon apply only when a text view exists; ICON has none, so this block does
			// nothing for it.
			switch (type) {
			case CHECK_BOX:
			case RADIO:
				break;
			default:
				if (textView != null) {
					if (type != SelectionType.ICON) {
						textView.setText(text);
					}
					if (iconLeft != null) {
						final Drawable icon = ViewStyler.createBitmapDrawable(iconLeft);
						textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
						textView.setCompoundDrawablePadding(Dimens.itemGapSmall);
					}
				}
			}

			// This id is what onClick reports to the listener.
			setId(id);
			setSelectionItemChangedListener(changeAction);
			setSelected(isSelected);
			setState(this.enabled);
		}
	}

	/**
	 * Stores the flag that onClick and onTouch check and enables the button; the row itself is not
	 * disabled.
	 */
	public void setState(boolean setEnabled) {
		enabled = setEnabled;
		button.setEnabled(setEnabled);
	}

	/**
	 * Rebinds a reused item. A null icon leaves any icon set earlier in place, while the text
	 * style is reapplied on every call.
	 */
	public void bind(boolean isSelected, boolean isEnabled, Bitmap icon, Color2 textColor, byte typeface) {
		setSelected(isSelected);
		setState(isEnabled);
		if (textView != null) {
			if (icon != null) {
				final Drawable iconView = ViewStyler.createBitmapDrawable(icon);
				textView.setCompoundDrawablesWithIntrinsicBounds(iconView, null, null, null);
				textView.setCompoundDrawablePadding(Dimens.itemGapSmall);
			}
			ViewStyler.applyTextViewStyle(getSelectionItemTextView(), textColor, typeface);
		}
	}

	public void setActivityRef(Activity activity) {
		this.activity = activity;
	}

	public void setSelectionItemChangedListener(SelectionListener listener) {
		this.listener = listener;

	}

	public CompoundButton getSelectionCompoundButton() {
		return button;
	}

	public TextView getSelectionItemTextView() {
		return textView;
	}

	@Override
	public boolean isSelected() {
		// Selection is read from the button's selected flag for every type.
		return (isSingleSelection()) ? button.isSelected() : button.isSelected();
	}

	@Override
	public void setSelected(boolean selected) {
		// SINGLE sets only the selected flag; other types also set the CompoundButton checked
		// state.
		if (isSingleSelection()) {
			button.setSelected(selected);
		} else {
			button.setChecked(selected);
			button.setSelected(selected);
		}
	}

	/**
	 * saves if this is the first item.
	 */
	private boolean isFirstSelectionItem;
	public void setIsFirstSelectionItem(boolean isFirstItem) {
		this.isFirstSelectionItem = isFirstItem;
	}

	@Override
	public void onClick(View view) {
		// While disabled, nothing changes and the listener is not called.
		if (enabled) {
			KeyboardUtils.hideKeyboardFor(view);

			// A null view skips the state change, but the listener is still told the current
			// state. For example, a selected MULTI item clicked becomes false and reports false,
			// while a selected SINGLE item stays true and reports true again.
			if (view != null) {
				if( !this.isSingleSelection() ) {
					boolean sel = button.isSelected();
					setSelected(!sel);
				} else {
					setSelected(true);
				}
			}
			if (listener != null) {
				listener.onSelectionChanged(this, getId(), button.isSelected());
			}
		}
	}

	private boolean isSingleSelection() {
		return type == SelectionType.SINGLE;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		touchActive = false;
		if (enabled) {
			int actionType = event.getActionMasked();
			// Runs before the switch, so on ACTION_UP the click has already happened when the
			// cancel below is sent.
			handleTouch(view, event);
			if (view != null) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// ACTION_DOWN refreshes the drawable state so the pressed background appears.
					refreshDrawableState();
					break;
				case MotionEvent.ACTION_UP:
					button.setPressed(false);
					// onClick already ran above; the view only gets a cancel so it clears its state.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					view.onTouchEvent(cancel);
					cancel.recycle();
					return true;
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					button.setPressed(false);
					break;
				}
			} else {
				// A null view and the up event are consumed; otherwise false lets default touch
				// handling continue.
				return true;
			}
		}
		return false;
	}

	/**
	 * handle the touch event on this selection item
	 *
	 * @param view  View that triggered the touch action
	 * @param event MotionEvent containing information about the touch event
	 */
	void handleTouch(View view, MotionEvent event) {
		// Compares the raw action, so only a plain ACTION_UP triggers a click.
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			onClick(view);
			break;
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		touchActive = true;
		// Because && binds tighter than ||, DPAD_LEFT is consumed from any view, and DPAD_UP only
		// when the view's id is 0.
		return v.getId() == 0 && keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			// Registered only in the default branch, where the text view exists.
			textView.requestFocus();
		}
	}

	/**
	 * sets an additional string as a label to the item
	 *
	 * @param label     the optional string
	 * @param typeface  the typeface for the text
	 * @param textStyle the text color
	 */
	public void addLabel(String label, byte typeface, Color2 textStyle) {
		// A blank label adds nothing. Each non-blank call creates and adds a new view, and the
		// field keeps only the latest one.
		if (!StringUtils2.isBlank(label)) {
			this.label = new ValueTextView(getContext());
			ViewStyler.applyTextViewStyle(this.label, textStyle, typeface);
			this.label.setText(label);
			this.addView(this.label);
		}
	}

	/**
	 * Stays null until addLabel receives non-blank text.
	 */
	private ValueTextView label;

	/**
	 * updates the label string for the item
	 *
	 * @param label     the new string
	 * @param typeface  the typeface for the text
	 * @param textStyle the text color
	 */
	public void updateLabel(String label, byte typeface, Color2 textStyle) {
		// Updating only restyles a label that addLabel already created, and puts it back below the
		// row if a blank label removed it from the layout.
		if (!StringUtils2.isBlank(label) && this.label != null) {
			// A blank update keeps the view in the field, so a later non-blank update can re-add
			// the same view.
			ViewStyler.applyTextViewStyle(this.label, textStyle, typeface);
			this.label.setText(label);
			if (this.label.getParent() == null) {
				this.addView(this.label);
			}
		} else {
			if (this.label != null && this.label.getParent() != null) {
				this.removeView(this.label);
			}
		}
	}
}
