/*
 * Runnable that asks the owner table screen to focus the field identified by key and show the soft
 * keyboard.
 */
package com.zenlaro.client.android.screens;

final class KeyboardRunnable implements Runnable {
    final TableScreenView owner;
    final String key;

    KeyboardRunnable(TableScreenView owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final void run() {
        this.owner.setFocusAndShowSoftKeyboard(this.key);
    }
}
