/*
 * Key listener set on each collected TextView in place of its own. Key presses go to
 * FocusNavigator.handleKey. Key releases either move focus on Tab when wrap-around is on, or go to
 * the view's original listener and to the screen's onKeyCode. The original listener is read from
 * the tag array {group id, page index, listener} stored during collection, so these methods assume
 * the view was collected first.
 */
package com.zenlaro.client.android;

import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.List;

final class FocusKeyListener implements KeyListener {
    final View view;
    final FocusNavigator navigator;

    FocusKeyListener(FocusNavigator navigator, View view) {
        this.navigator = navigator;
        this.view = view;
    }

    @Override
    public final int getInputType() {
        return ((TextView) view).getInputType();
    }

    @Override
    public final boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent keyEvent) {
        return navigator.handleKey(view, keyCode, keyEvent, this);

    }

	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
    public final boolean onKeyUp(View view, Editable editable, int keyCode, KeyEvent keyEvent) {
		boolean handled;

		FocusNavigator navigator = this.navigator;
		KeyListener listener = (KeyListener) ((Object[]) view.getTag(0x03000000))[2];

		if (keyCode == KeyEvent.KEYCODE_TAB && navigator.wrapAround) {
            // A Tab released within 300 ms of a focus gain, with no focus loss recorded, is
            // consumed without moving focus further.
            if (System.currentTimeMillis() - navigator.lastFocusTime < 300L && !navigator.focusLost) {
                handled = true;
			} else {
            	// Otherwise focus moves from the navigator's recorded focused view, not the
            	// event's view, to the next view in that view's group.
            	View v = navigator.focusedView;
                int group = (int) ((Object[]) v.getTag(0x03000000))[0];
                List<View> l = navigator.groups.get(group).views;
                int idx = l.indexOf(v);
                if (idx + 1 < l.size()) {
                    navigator.focusLater(l.get(idx + 1));
                    handled = true;
                } else {
                    // At the end of a group, focus jumps to the first view of the next non-empty
                    // group in id order; when that is the same group, the down-key handling in
                    // handleKey is used instead.
                    int newGroupIndex = navigator.nextGroupIndex(v, 4);
                    if (group == newGroupIndex) {
                        handled = navigator.handleKey(v, KeyEvent.KEYCODE_DPAD_DOWN, keyEvent, this);
                    } else {
                        navigator.focusLater(navigator.groups.get(newGroupIndex).views.get(0));
                        handled = true;
                    }
                }
			}
		} else {
			if (listener != null && this != listener) {
				// A TextView whose text is not Editable gets a new SpannableStringBuilder holding
				// its text, so the original listener always receives an Editable.
				listener.onKeyUp(view, ((TextView) view).getText() instanceof Editable ? ((Editable) ((TextView) view).getText()) : new SpannableStringBuilder(((TextView) view).getText()), keyCode, keyEvent);
			}
			navigator.keyHandler.onKeyCode(keyCode);
			handled = false;
		}
		return handled;
    }

    @Override
    public final boolean onKeyOther(View view, Editable text, KeyEvent keyEvent) {
        // Forwards to the original listener unless that listener is this object, and never
        // consumes the event.
        KeyListener listener = (KeyListener) ((Object[]) view.getTag(0x03000000))[2];
        if (listener != null && listener != this) {
            listener.onKeyOther(view, text, keyEvent);
        }
        return false;
    }

    @Override
    public final void clearMetaKeyState(View view, Editable text, int keyCode) {
        Object listener = ((Object[]) view.getTag(0x03000000))[2];
        if (listener != null) {
            ((KeyListener) listener).clearMetaKeyState(view, text, keyCode);
        }
    }
	
}
