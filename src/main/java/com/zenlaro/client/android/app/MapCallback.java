package com.zenlaro.client.android.app;

import com.zenlaro.client.android.permission.PermissionCallback;

/**
 * Starts the session (startSession) whether the storage permission was granted or denied.
 */
final class MapCallback implements PermissionCallback {
    final AbstractMainActivity activity;

    MapCallback(AbstractMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        AbstractMainActivity.startSession(this.activity);
    }

    @Override
    public final void onDenied() {
        AbstractMainActivity.startSession(this.activity);
    }
}
