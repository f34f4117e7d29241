/*
 * Turns a D-pad center or space key release on a ListTileView into a pressed look and a click, and
 * consumes only those release events.
 */
package com.zenlaro.client.android.ui.binder;

import android.view.KeyEvent;
import android.view.View;

import com.zenlaro.client.android.ui.commons.listtile.ListTileView;

public final class ViewKeyListener implements View.OnKeyListener {
    @Override
    public final boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        boolean result = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_SPACE:
                // The key-down is neither acted on nor consumed, so one press clicks once; v must
                // be a ListTileView, or the cast throws ClassCastException.
                if ((v != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
                    ((ListTileView) v).setPressed(true);
                    v.performClick();
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }
}
