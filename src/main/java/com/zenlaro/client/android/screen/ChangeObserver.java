package com.zenlaro.client.android.screen;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Flushes the screen manager when the observed content is changed from elsewhere.
 */
final class ChangeObserver extends ContentObserver {
    final ScreenManager owner;

    ChangeObserver(ScreenManager screenManager, Handler handler) {
        super(handler);
        // Only changes made elsewhere trigger a flush; changes reported as made by this app itself
        // are ignored.
        this.owner = screenManager;
    }

    @Override
    public final void onChange(boolean selfChange) {
        if (!selfChange) {
            owner.flush();
        }
    }
}
