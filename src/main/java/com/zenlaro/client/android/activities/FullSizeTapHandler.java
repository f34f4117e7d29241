/*
 * Receives the double-tap timer's message and clears tapPending, so a later tap starts a new tap
 * window instead of closing FullSizeImageActivity.
 */
package com.zenlaro.client.android.activities;

import android.os.Handler;
import android.os.Message;

import com.zenlaro.client.android.app.johndeere.R;

final class FullSizeTapHandler extends Handler {

    final FullSizeImageActivity activity;

    FullSizeTapHandler(FullSizeImageActivity activity_) {
        super();
        activity = activity_;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == R.id.double_tap_timeout) {
            activity.tapPending = false;
        }
    }
}
