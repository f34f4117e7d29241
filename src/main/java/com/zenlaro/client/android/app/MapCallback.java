package com.zenlaro.client.android.app;

import com.zenlaro.client.android.permission.PermissionCallback;

/**
 * Runs the same activity step whether map permission was granted or denied.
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
