/*
 * One fixed-length box inside a segmented input, which forwards focus, validation and value events
 * to the layout passed in as its callbacks. Typing up to maxLength characters, or pressing Enter
 * from a source of class none, asks the focus listener to move to the next box. Backspace on an
 * empty box asks it to move back, and losing focus lets it validate the whole group. Validation
 * results come back through setValidationError, which records the valid flag and posts a
 * BoxBackgroundUpdater to redraw the border.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.text.Editable;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ActionCallback;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.ViewCallbacks;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class SegmentEditText extends TextItemInputEditText {

    /**
     * Character count that triggers auto-advance in afterTextChanged; the constructor sets it and
     * nothing here changes it.
     */
    private int maxLength;
    private ViewCallbacks focusListener;
    private ActionCallback validationHandler;
    /**
     * compact and cornerMode are package-visible because BoxBackgroundUpdater reads them when
     * rebuilding the background; configure sets both.
     */
    boolean compact;
    int cornerMode;

    /**
     * validationType and valueCallback are inherited fields, so they are assigned after
     * super(context). The three callbacks are required, because the handlers below call them
     * without null checks.
     */
    public SegmentEditText(Context context, byte validationType, int maxLength,
            ViewCallbacks focusListener, ValueCallback3 valueListener, ActionCallback validationListener) {
        
    	super(context);
    	
        this.validationType = validationType;
        this.maxLength = maxLength;
        this.focusListener = focusListener;
        this.valueCallback = valueListener;
        this.validationHandler = validationListener;
    }

    @Override
    public final boolean onKey(View v, int keyCode, KeyEvent event) {
    	
        // Enter is consumed here; every other key, and Enter while the key is still down, goes to
        // the inherited handling.
        return handleEnterKey(keyCode, event) ? true : super.onKey(v, keyCode, event);
    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
    	
        return handleEnterKey(keyCode, event) ? true : super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only for an ACTION_UP of KEYCODE_ENTER, and returns false for every other event
     * so the caller falls back to the superclass.
     */
    private boolean handleEnterKey(int keyCode, KeyEvent event) {
    	
    	boolean retValue = false;
        if (event.getAction() == KeyEvent.ACTION_UP ) {        	
        	switch(keyCode) {
	            case KeyEvent.KEYCODE_ENTER:
		            // An event whose source is SOURCE_CLASS_NONE (value 0) only advances focus to
		            // the next box. Any other source goes through KeyboardUtils with the screen
		            // listener.
		            if (event.getSource() == InputDevice.SOURCE_CLASS_NONE) {
		                focusListener.onViewBound(this);
		            } else {
		                KeyboardUtils.handleEnterKey(this, event, this.screenListener);
		            }
	            	retValue = true;
	            	break;
        	}
        }
        return retValue;
    }

    public final void configure(byte validationType, boolean enabled,
            String text, Color2 containerBackgroundColor, byte position, boolean compact, int round,
            ColorScheme uiColors, ValueProvider textProvider, boolean corner, ScreenListener style,
            Color2 inputBackgroundColor) {
    	
        this.compact = compact;
        this.cornerMode = round;
        super.init(validationType, enabled, this.compact, this.cornerMode, text, containerBackgroundColor,
                position, uiColors, textProvider, corner, style, inputBackgroundColor);

        setLines(1);
    }

    public final void setValidationError(String message) {
    	this.errorText = message;
        // A null or blank message marks the box valid. For example, setValidationError(null)
        // clears an earlier error and turns valid back to true.
        this.valid = StringUtils2.isBlank(this.errorText);
        // Posting defers the background swap onto the view's message queue instead of replacing it
        // during the current call.
        this.post(new BoxBackgroundUpdater(this));
    }

    @Override
    public final void validate2(boolean forceAll) {
        // Validation always runs over the whole group through the layout's onActivated, not only
        // over this box.
        this.validationHandler.onActivated();
        if (!forceAll && this.hasFocus() && this.notifyOnChange) {
            // The value passed is null because the layout's onValueBound ignores it and rebuilds
            // the joined value from all boxes. It only fires for a focused box with notifyOnChange
            // set, and never when forceAll is true.
            this.valueCallback.onValueBound(this, null);
        }
    }

    @Override //TextWatcher
    public final void afterTextChanged(Editable s) {
        super.afterTextChanged(s);

        // With maxLength 3, entering the third character makes the length equal 3 and focus moves
        // to the next box. Shorter text does not advance.
        if (s.length() == this.maxLength) {
            this.focusListener.onViewBound(this);
        }
    }

    @Override //OnFocusChangeListener
    public final void onFocusChange(View v, boolean hasFocus) {
        // onClear runs before the superclass handles the focus loss. The layout then decides
        // whether focus has left every box before it validates.
        if (!hasFocus) {
            this.focusListener.onClear();
        }
        super.onFocusChange(v, hasFocus);
    }

    @Override //TextItemInputEditText
    public final void onBackspaceEmpty() {
        // Called when backspace hits an empty box; the layout moves focus to the previous box if
        // there is one.
        this.focusListener.onRefresh2();
    }
}
