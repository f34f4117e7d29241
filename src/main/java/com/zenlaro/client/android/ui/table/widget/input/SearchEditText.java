package com.zenlaro.client.android.ui.table.widget.input;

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
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.bridelin.query.token.TokenClassifier;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.util.EditTextUtils;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;
import com.zenlaro.client.android.util.text.DecimalSeparatorUtil;
import com.zenlaro.client.android.util.text.ViewTagUtil;

/**
 * Custom {@link EditText} view for search input fields. Set up to show clear icon in EditText
 * right hand side, to clear the value on {@link MotionEvent#ACTION_DOWN} on that icon and to
 * handle key behavior for values set initially by a search triggered from the search form.  
 * 
 */
public final class SearchEditText extends CustomEditText implements TextWatcher, View.OnFocusChangeListener,
        View.OnKeyListener {

    private static final String TAG = SearchEditText.class.getSimpleName();

    private byte inputType;

    /* Drawable icon to display in field's right hand side */
    private Drawable clearIcon;
    /**
     * Message code for the delayed value notification; removing by this code cancels a pending
     * one.
     */
    private final int messageWhat = 1;

    private ValueCallback3 valueChangeListener;
    private SearchFocusListener searchFocusListener;
    /**
     * Input is capped at 255 characters in setup.
     */
    private final int maxLength = 255;

    private boolean consumeEvent = false;
    private int clickTolerance = 5;

    /**
     * True while the text is empty. afterTextChanged uses it to choose between delayed and
     * immediate notification.
     */
    private boolean emptyText = true;

    private final Handler textHandler = new MessageHandler(this);

    /* Handler to process enter key */
    private ScreenListener enterHandler;

    public SearchEditText(Context context) {

        super(context);
    }

    /**
     * Setup the {@link EditText} for use in search views.
     * 
     * @param inputType
     *            One of the search constant depending on view content.
     * @param initialSearchValue
     *            Value shown initially, if not blank
     * @param iconProvider
     *            Provider of the clear icon
     * @param enterHandler
     *            Handler to process the enter key
     */
    public void setup(byte inputType, String initialSearchValue, ValueProvider iconProvider, ScreenListener enterHandler) {

        // Kept for getSearchValue and afterTextChanged, which adjust decimal separators depending
        // on it.
        this.inputType = inputType;

        /* Force single line */
        setSingleLine(true);
        setFocusable(true);
        setOnFocusChangeListener(this);
        setOnKeyListener(this);
        this.enterHandler = enterHandler;

        /* Set the clear drawable icon */
        clearIcon = ViewStyler.createBitmapDrawable((Bitmap) iconProvider.getClearIcon());

        /* Show clear icon and initial value if given */
        if (!StringUtils2.isBlank(initialSearchValue)) {
            // Set before the watcher is added at the end of setup, so the initial value is not
            // reported to the listener.
            showClearIcon();
            setText(initialSearchValue);
            emptyText = false;
        }

        /* Set max length */
        ViewStyler.setMaxLength((TextView) this, maxLength);

        /* Consume actionDown event */
        setConsumeEvent(true);
        
        ViewStyler.setImeAction(this, EditorInfo.IME_ACTION_NEXT);
        
        /* Set compound drawable spacing */
        setCompoundDrawablePadding(Dimens.itemGapSmall);

        /* Apply specific input type */
        EditTextUtils.applyInputType(this, inputType);

        // These setInputType calls run after applyInputType, so they take effect for the listed
        // cases. Types 2, 16, 35 and 36 are numeric; 5 and 15 are decimal.
        switch (inputType) {

        /* Use text input for e-mail addresses */
        case 1:
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            break;

        /* Only allow numeric input */
        case 2:
        case 16:
        case 35:
        case 36:
        	EditTextUtils.setNumericInputType(this);
        	break;

        case 3:
            setInputType(InputType.TYPE_CLASS_PHONE);
            break;

        case 4:
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
            break;

        /* Numeric decimal input */
        case 5:
        case 15:
        	EditTextUtils.setDecimalInputType(this);
            break;

        /* Use alphanumeric input text with password option */
        case 7:
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            break;

        /* Apply default type */
        default:
            setInputType(InputType.TYPE_CLASS_TEXT);
            break;
        }

        setCursorVisible(true);

        /* Add text watcher to handle clear icon input */
        this.addTextChangedListener(this);
    }

    /**
     * Returns the EditText value used for a search.
     * 
     * @return Current formatted the text value as {@link String}
     */
    public String getSearchValue() {

        /*
         * Return current input value, replace decimal comma with dot if needed
         */
        return TokenClassifier.isStartOfGroup(inputType) ? getText().toString().replace(",", ".") : getText()
                .toString();
    }

    /**
     * Displays the clear icon in the text view right hand side.
     */
    private void showClearIcon() {
        // The bounds set here are the ones the touch hit test reads.
        setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
    }

    /**
     * Hides clear icon from right hand side of the {@link EditText} view.
     */
    public void hideClearIcon() {
        setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
    }

    /**
     * Defines whether to consume the {@link MotionEvent#ACTION_DOWN} on the clear icon or not.
     */
    private void setConsumeEvent(boolean consumeEvent) {

        this.consumeEvent = consumeEvent;
    }

    /**
     * Defines tolerated space in line with the x and y icon axis that still are accepted for x icon
     * click event.
     */
    private void setClickTolerance(int tolerance) {

        clickTolerance = tolerance;
    }

    @Override
    public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        // Any non-null right drawable becomes the clear icon used by the hit test. A null one
        // keeps the previous icon, so hideClearIcon does not drop it; the text check in
        // onTouchEvent covers the hidden state.
        if (right != null) {
        	this.clearIcon = right;
        }
        super.setCompoundDrawables(left, top, right, bottom);
    }
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {

        /* Standard handling for touch down event */
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            /* Calculate touched coordinates */
            final int X = (int) event.getX();
            final int Y = (int) event.getY();

            /* Calculate click target icon */
            Rect clearBounds;
            // Only tested with non-blank text, so a hidden icon on an empty field is never hit.
            if (clearIcon != null && !StringUtils2.isBlank(getText().toString())) {
                clearBounds = clearIcon.getBounds();
                // Hit box runs from view width minus icon width minus tolerance to width minus
                // right padding plus tolerance. Example: width 300, icon 40, padding 10, tolerance
                // 5 gives X from 255 to 295.
                if (X >= (getRight() - this.getLeft() - clearBounds.width() - clickTolerance)
                        && X <= (getRight() - this.getLeft() - this.getPaddingRight() + clickTolerance)
                        && Y >= (this.getPaddingTop() - clickTolerance)
                        && Y <= (this.getHeight() - getPaddingBottom() + clickTolerance)) {
                    /* Remove input data, inform listener */
                    requestFocus();
                    setText("");
                	// Drops any pending delayed notification, so an older value cannot arrive
                	// after the empty one.
                	textHandler.removeMessages(messageWhat);
                    notifyValueChanged("");
                    if (consumeEvent) {
                        event.setAction(MotionEvent.ACTION_CANCEL);
                        return false;
                    }
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Notify value change listener that the field value has changed.
     * 
     * @param value
     *            Current value
     */
    protected void notifyValueChanged(String value) {

        if (valueChangeListener != null) {
            valueChangeListener.onValueBound(this, value);
        }
    }

    /**
     * Runs after onTextChanged, so emptyText already reflects the new text.
     */
    @Override
    public void afterTextChanged(Editable s) {

        /* Replace the opposite decimal separator with the localized one */
        if (TokenClassifier.isStartOfGroup(inputType) && s != null
                && s.toString().indexOf(DecimalSeparatorUtil.getOppositeDecimalSeparator()) >= 0) {

            /* Remove listening for text changes */
            removeTextChangedListener(this);

            /* Set the new text and move cursor back to correct position */
            int cursorPosition = this.getSelectionStart();
            // The watcher is removed around this setText so the callback does not re-enter itself.
            // The cursor is restored afterwards.
            setText(DecimalSeparatorUtil.localizeDecimalSeparator(getText().toString()));
            setSelection(cursorPosition);

            /* Add text change listener again */
            addTextChangedListener(this);
        }

        /* Text not empty: notify the value delayed */
        if (!emptyText) {
        	// Debounce: each change cancels the pending message and posts a new one with the
        	// current text. A single character waits twice delayMillis, longer text waits
        	// delayMillis; with 300 ms that is 600 ms and 300 ms.
        	textHandler.removeMessages(messageWhat);
            Message msg = Message.obtain(textHandler, messageWhat, getText().toString());
            if (s != null && s.toString().length() == 1) {
            	textHandler.sendMessageDelayed(msg, KeyboardUtils.delayMillis * 2);
            }
            else {
            	textHandler.sendMessageDelayed(msg,	KeyboardUtils.delayMillis);
            }
        }

        /* Empty text */
        else {
        	// Empty text cancels any pending notification and reports an empty string at once.
        	textHandler.removeMessages(messageWhat);
            if (valueChangeListener != null) {
                valueChangeListener.onValueBound(this, "");
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        // The clear icon appears as soon as typing starts in an empty field.
        if (getText().toString().length() == 0) {
            showClearIcon();
            emptyText = true;
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // True only when the whole text is empty after the change. Example: deleting the last
        // character gives start 0, count 0, length 0.
        emptyText = start == 0 && count == 0 && getText().toString().length() == 0;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        if (hasFocus && searchFocusListener != null) {
            searchFocusListener.notifyFocused();
        }
        // Focus loss on blank text hides the icon; beforeTextChanged shows it again on the next
        // input.
        if (!hasFocus && StringUtils2.isBlank(getText().toString())) {
            hideClearIcon();
        }
    }

    /**
     * Defines a listener to handle value changes caused while user input.
     * 
     * @param listener
     */
    public void setValueChangeListener(ValueCallback3 listener) {

        valueChangeListener = listener;
    }

    /**
     * Defines the focus listener notified when the field gains focus.
     * 
     * @param listener
     */
    public void setSearchFieldFocusListener(SearchFocusListener listener) {

        searchFocusListener = listener;
    }
    
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Keys are handled only outside touch mode, and unlisted keys are not consumed.
		if (!v.isInTouchMode()) {
			switch (keyCode) {

			case KeyEvent.KEYCODE_DPAD_DOWN:
					// nextView is declared here and reused by the left and right cases, which
					// share the switch scope. Down moves focus on both down and up events.
					View nextView = FocusFinder.getInstance().findNextFocus(
							ViewTagUtil.findAncestorWithTag(
									SearchEditText.this, R.id.tag_question_view),
							this, View.FOCUS_DOWN);
					if (nextView != null) {
						nextView.requestFocus();
					}
				consumed = true;
				break;

			
			/* Handle enter key */
			case KeyEvent.KEYCODE_ENTER:
				consumed = KeyboardUtils.handleEnterKey(v, event, enterHandler);
				break;
			
			case KeyEvent.KEYCODE_DPAD_LEFT:
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Left leaves the field only with the cursor at the start. Otherwise it stays
					// unconsumed, so the cursor moves within the text.
					if (getSelectionStart() == 0) {
						nextView = FocusFinder.getInstance().findNextFocus(
								ViewTagUtil.findAncestorWithTag(SearchEditText.this,
										R.id.tag_question_view), this,
								View.FOCUS_LEFT);
						if (nextView != null) {
							nextView.requestFocus();
						}
						consumed = true;
					}
				}
				else {
					// Up events are consumed without action.
					consumed = true;
				}
				break;

			case KeyEvent.KEYCODE_DPAD_RIGHT:
				if (event.getAction() != KeyEvent.ACTION_UP) {
					// Right leaves only when the selection ends at the end of the text.
					if (getSelectionEnd() == getText().length()) {
						nextView = FocusFinder.getInstance().findNextFocus(
								ViewTagUtil.findAncestorWithTag(SearchEditText.this,
										R.id.tag_question_view), this,
								View.FOCUS_RIGHT);
						if (nextView != null) {
							nextView.requestFocus();
						}
						consumed = true;
					}
				}
				else {
					consumed = true;
				}
				break;
			}
		}
		return consumed;
	}
}
