/*
 * Intercepts input-method calls for a TextItemInputEditText and turns composing text into direct
 * single-character edits of the field's Editable, so no composing region is left behind. The two
 * classes share state through the edit text's package fields. lastText holds the last composing
 * string, and composedHistory stacks the composing strings seen since the last commit.
 * textChanged, composing, deleting and composingBlocked are flags that the field's selection
 * handling and this class's key handling read. setComposingText writes the newest character and
 * hands an empty composing string to the base class. commitText then uses the history to replace
 * the typed characters with the committed text.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CorrectionInfo;

final class ComposingInputConnection extends BaseInputConnection {
	/**
	 * The field whose Editable, selection and shared composing state every override reads and
	 * writes.
	 */
	final TextItemInputEditText editText;
	ComposingInputConnection(final TextItemInputEditText editText, final View targetView) {
		super(targetView, false);
		this.editText = editText;
	}

	@Override
	public final boolean deleteSurroundingText(int beforeLength, int afterLength) {
		// Removes one character before the cursor, or hands off to clearOrDelete at position 0,
		// before the base class applies the requested lengths.
		editText.deleteBackward();
		return super.deleteSurroundingText(beforeLength, afterLength);
	}

	@Override
	public final boolean setComposingText(CharSequence text, int newCursorPosition) {
		// Records the cursor end before any edit so that onSelectionChanged in the field can tell
		// this method's own edit from a cursor move.
		editText.composingBlocked = true;
		editText.lastSelection = editText.getSelectionEnd();
		editText.composing = true;
		// A composing string equal to lastText changes nothing and is reported as handled.
		if (!text.toString().equals(editText.lastText)) {
			editText.textChanged = true;
			// A shorter string than last time means the input method deleted a character, e.g.
			// lastText "cat" followed by "ca".
			boolean textWasRemoved = text.length() < editText.lastText.length();
			if (textWasRemoved) {
				editText.lastText = text.toString();
				try {
					if (text.length() > 0) {
						// With history present, the latest entry is popped. With no history, the
						// string minus its last character is pushed so that commitText still has a
						// prefix to measure.
						if (editText.composedHistory.size() > 0) {
							if (editText.composedHistory.size() > 0) {
								editText.composedHistory.remove(editText.composedHistory.size() - 1);
							}
						} else {
							editText.composedHistory.add(text.toString().substring(0, text.length() - 1));
						}
					}
					// Removes the one character before the cursor: a selection of 3..3 gives the
					// range 2..3. min/max keep the range ordered.
					int firstCharIndex = Math.max(editText.getSelectionStart(), 0) - 1;
					int lastCharIndex = Math.max(editText.getSelectionEnd(), 0);
					// Set before the replace so that the selection change it causes is treated as
					// part of a deletion.
					editText.deleting = true;
					editText.getText().replace(Math.min(firstCharIndex, lastCharIndex), Math.max(firstCharIndex, lastCharIndex), "");
				} catch (Exception e) {
					Log.e(editText.tag, "Exception in setComposingText: " + e.toString());
				}
			} else {
				editText.deleting = false;

				if (text.length() > 0) {
					editText.lastText = text.toString();
					// Only the last character is written, replacing any selection. For example,
					// composing "ca" after "c" inserts "a" at the cursor and pushes "ca".
					String lastChar = Character.toString(text.charAt(text.length() - 1));
					int firstCharIndex = Math.max(editText.getSelectionStart(), 0);
					int lastCharIndex = Math.max(editText.getSelectionEnd(), 0);
					editText.lastSelection++;
					editText.getText().replace(Math.min(firstCharIndex, lastCharIndex), Math.max(firstCharIndex, lastCharIndex), lastChar);
					editText.composedHistory.add(text.toString());
				}

				// The base class gets an empty composing string, so no composing span covers the
				// characters already written.
				return super.setComposingText("", newCursorPosition);
			}
		}
		return true;
	}

	@Override
	public final boolean commitText(CharSequence text, int newCursorPosition) {
		editText.composing = false;
		editText.lastText = "";
		// textChanged is false right after commitCorrection; in that case the commit only clears
		// the history and writes nothing.
		if (!editText.textChanged) {
			editText.composedHistory.clear();
			return true;
		} else {
			if (text.toString().length() > 0) {
				try {
					int firstCharIndex = Math.max(editText.getSelectionStart(), 0);
					// With two or more entries, the typed characters are replaced. For history
					// ["c","ca"], a commit of "cat" and the cursor at 2, target is "ct" (length
					// 2), so range 0..2 becomes "cat". A whitespace-only commit instead inserts
					// one space.
					if (editText.composedHistory.size() > 1) {
						if (text.toString().trim().isEmpty()) {
							editText.getText().replace(firstCharIndex, firstCharIndex, " ");
						} else {
							String target = editText.composedHistory.get(editText.composedHistory.size() - 2);
							target += text.charAt(text.length() - 1);
							editText.getText().replace(firstCharIndex - target.length(), firstCharIndex, text);
						}

						editText.composedHistory.clear();
						return true;
					} else if (editText.composedHistory.size() == 1) {
						// With one entry, only the character just written before the cursor is
						// replaced.
						editText.getText().replace(firstCharIndex - 1, firstCharIndex, text);
						editText.composedHistory.clear();
						return true;
					}
				} catch (Exception e) {
					// Range errors, such as a start before zero, are logged and fall through to
					// the base commit.
					Log.e(editText.tag, "Exception in commitText: " + e.toString());
				}
			} else {
				// An empty commit on a non-empty field removes the character before the cursor and
				// pops one history entry.
				if (!editText.getText().toString().isEmpty()) {
					int firstCharIndex = Math.max(editText.getSelectionStart(), 0);
					editText.lastSelection = Math.max(firstCharIndex - 1, 0);
					editText.getText().replace(Math.max(firstCharIndex - 1, 0), firstCharIndex, text);
					if (editText.composedHistory.size() > 0) {
						editText.composedHistory.remove(editText.composedHistory.size() - 1);
					}
					return true;
				}
			}
		}
		// Reached when nothing above handled the commit, including when the history is empty, so
		// the base class commits normally.
		return super.commitText(text, newCursorPosition);
	}

	@Override
	public final boolean sendKeyEvent(KeyEvent event) {
		boolean isFunctionKey = false;

		int keyCode = event.getKeyCode();
		// Key codes strictly between 60 and 68 always pass. Other keys pass only when composing is
		// not blocked or the history is empty.
		if ((keyCode >60 && keyCode < 68)) isFunctionKey = true;

		boolean allowed = (isFunctionKey || !editText.composingBlocked || (editText.composedHistory != null && editText.composedHistory.size() == 0));
		// The history is cleared whether or not the key is passed on.
		editText.composedHistory.clear();
		return allowed && super.sendKeyEvent(event);
	}

	@Override
	public final boolean finishComposingText() {
		if (editText.composedHistory != null && editText.composedHistory.size() > 0) {
			editText.composedHistory.clear();
		}
		// Leaves the field flagged as composing and changed, so the next commit takes the
		// replacement path.
		editText.composing = true;
		editText.textChanged = true;
		return super.finishComposingText();
	}

	@Override
	public final boolean commitCorrection(CorrectionInfo correctionInfo) {
		// Clearing textChanged makes the next commitText skip its replacement path.
		editText.textChanged = false;
		return super.commitCorrection(correctionInfo);
	}
}
