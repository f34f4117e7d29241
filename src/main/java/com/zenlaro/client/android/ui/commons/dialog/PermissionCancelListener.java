/*
 * Handles the negative button of the permission alert by telling the PermissionCallback that the
 * permission was denied and then closing the dialog.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.content.DialogInterface;

import com.zenlaro.client.android.permission.PermissionCallback;

/**
 * A "Cancel" button listener for a Permission alert dialog
 */
final class PermissionCancelListener implements DialogInterface.OnClickListener
{
    final PermissionAlertDialog permissionDialog;
    final PermissionCallback listener;
    final String[] permissions;

    PermissionCancelListener(PermissionAlertDialog dialog,
                             PermissionCallback listener, String[] permissions) {
        this.permissionDialog = dialog;
        this.listener = listener;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The callback runs before dismissal, so it executes while the alert is still showing.
        listener.onDenied();
        dialog.dismiss();
    }
}
