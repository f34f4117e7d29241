/*
 * Routes input-method text through ComposingInputConnection and holds the composing state that the
 * connection reads and writes. onSelectionChanged drops that state when the cursor moves in a way
 * the connection did not predict, and losing focus clears it too. Backspace at position 0, whether
 * it comes from a key or from the input method's delete, goes to clearOrDelete. clearOrDelete
 * clears the text when the selection spans characters and otherwise calls the overridable
 * onBackspaceEmpty hook.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("Convert2Diamond")
public class TextItemInputEditText extends TextItemEditText implements View.OnFocusChangeListener {

	String tag = this.getClass().getName();
	private int inputType = 0;
	/**
	 * IME_FLAG_NO_EXTRACT_UI is always set, here and in setImeOptions, so the input method does
	 * not use its full-screen extract editor.
	 */
	private int imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_NEXT;

	/**
	 * Stack of composing strings seen since the last commit; ComposingInputConnection uses its top
	 * entries to size the text it replaces.
	 */
	List <String> composedHistory = new ArrayList<String>();
	private BaseInputConnection inputConnection = null;
	String lastText = "";
	boolean textChanged = true;
	/**
	 * Expected cursor end after the connection's own edit; onSelectionChanged compares against it.
	 */
	int lastSelection = 0;

	boolean composing = false;
	boolean deleting = false;

	boolean composingBlocked = false;

	public TextItemInputEditText(Context context) {
		super(context);
		this.setOnFocusChangeListener(this);
	}


	@Override
	public InputConnection onCreateInputConnection(EditorInfo editorInfo) {
		// A new connection is made on each bind, and the EditorInfo receives the stored inputType
		// and imeOptions.
		inputConnection = new ComposingInputConnection(this, (this));
		editorInfo.actionLabel = null;
		editorInfo.inputType = inputType;
		editorInfo.imeOptions = imeOptions;
		return inputConnection;
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_DEL:
				// Only a backspace with the cursor at position 0 is intercepted, and the key still
				// reaches the base handler afterwards.
				if (this.getSelectionEnd()-1 < 0) {
					clearOrDelete();
				}
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setInputType(int type) {
		// Setting an input type unblocks key events in ComposingInputConnection.sendKeyEvent.
		composingBlocked = false;
		inputType = type;
		super.setInputType(inputType);
	}

	@Override
	public void setImeOptions(int imeOptions) {
		this.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | imeOptions;
		super.setImeOptions(this.imeOptions);
	}

	public final void deleteBackward() {
		int firstCharIndex = Math.max(this.getSelectionEnd(), 0) - 1;
		if (firstCharIndex >= 0) {
			// delete one char
			KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
			// Sent to super.onKeyDown, so this class's own position-0 check is skipped.
			super.onKeyDown(event.getKeyCode(), event);
		} else {
			clearOrDelete();
		}
	}

	private void clearOrDelete() {
		int firstCharIndex = this.getSelectionStart();
		if (this.getSelectionEnd() - firstCharIndex > 0) {
			//clear
			setText("");
		} else {
			onBackspaceEmpty();
		}
	}

	public void onBackspaceEmpty() {

	}

	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		if (composing) {
			int start = this.getSelectionStart();
			int end = this.getSelectionEnd();
			// Anything other than the predicted cursor end, a jump of more than one character, or
			// a selection wider than one character resets the composing state. Re-applying the
			// input type makes TextView restart input.
			if ((lastSelection != selEnd && !deleting) || (!deleting && lastSelection != selEnd) || Math.abs(lastSelection - selEnd) > 1 || Math.abs(end - start) > 1) {
				lastText = "";
				composedHistory.clear();
				super.setInputType(inputType);
			}
		}

	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		super.onFocusChange(v, hasFocus);
		if (!hasFocus) {
			lastText = "";
			composedHistory.clear();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		super.beforeTextChanged(s, start, count, after);
		//ensure selection on char level
		int selStart = this.getSelectionStart();
		int selEnd = this.getSelectionEnd();
		// Any selection is collapsed to its end before text changes, so edits act on single
		// characters.
		if (Math.abs(selEnd - selStart) > 0) {
			Selection.setSelection(this.getText(), selEnd);
		}

	}


	@Override
	public void afterTextChanged(Editable s) {
		super.afterTextChanged(s);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		super.onTextChanged(s, start, before, count);
	}
}
