/*
 * Two key callbacks, each returning true when the screen consumed the key.
 */
package com.zenlaro.client.android.screen;

import android.view.KeyEvent;

public interface KeyHandler {
    boolean onKeyCode(int keyCode);

    boolean onKeyDown(int keyCode, KeyEvent event);
}
