/*
 * Runs after a permission request: when the permission is granted, it places a call to the stored
 * Uri through its TextItemEditText.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.net.Uri;

import com.zenlaro.client.android.permission.PermissionCallback;

final class UriCallback implements PermissionCallback {
    final TextItemEditText editText;
    final Uri uri;

    UriCallback(TextItemEditText text, Uri uri) {
        this.editText = text;
        this.uri = uri;
    }

    @Override
    public final void onGranted() {
        this.editText.placeCall(this.uri);
    }

    /**
     * When the permission is denied, no call is placed and nothing else happens.
     */
    @Override
    public final void onDenied() {
    }
}
