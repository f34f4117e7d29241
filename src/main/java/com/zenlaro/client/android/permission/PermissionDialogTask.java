/*
 * Runnable that builds and shows a PermissionAlertDialog for the given permissions, title and
 * callback; PermissionResultHandler posts it to the UI thread when a denied permission calls for a
 * rationale.
 */
package com.zenlaro.client.android.permission;

import android.app.Activity;

import com.zenlaro.client.android.ui.commons.dialog.PermissionAlertDialog;

final class PermissionDialogTask implements Runnable {

    final PermissionCallback callback;
    final Activity activity;
    final String permissions[];
    final int requestCode;
    final String title;

    PermissionDialogTask(Activity activity, String[] permissions, String title, PermissionCallback callback) {
        this.activity = activity;
        this.permissions = permissions;
        // Fixed at 123, the same request code PermissionRequester uses and PermissionResultHandler
        // accepts.
        this.requestCode = 123;
        this.title = title;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PermissionAlertDialog dialog = new PermissionAlertDialog(activity, permissions, title, requestCode, callback);
        dialog.show();
    }

}
