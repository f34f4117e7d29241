package com.zenlaro.client.android.screen;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Applies the system auto-rotate setting to the screen manager when it is changed from elsewhere.
 */
final class ChangeObserver extends ContentObserver {
    final ScreenManager owner;

    ChangeObserver(ScreenManager screenManager, Handler handler) {
        super(handler);
        // Only changes made elsewhere are applied; changes reported as made by this app itself
        // are ignored.
        this.owner = screenManager;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (!selfChange) {
            ScreenManager.onRotationSettingChanged(owner);
        }
    }
}
