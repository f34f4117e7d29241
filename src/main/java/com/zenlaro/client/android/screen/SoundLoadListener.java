/*
 * Receives SoundPool load-complete callbacks for a ScreenManager; onLoadComplete is empty, so
 * every finished load is ignored.
 */
package com.zenlaro.client.android.screen;

import android.media.SoundPool;

final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    final ScreenManager owner;

    SoundLoadListener(ScreenManager screenManager) {
        this.owner = screenManager;
    }

    @Override
    public final void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
    }
}
