/*
 * Handles the positive button of the permission alert by asking the system to request the stored
 * permissions on behalf of the stored activity.
 */
package com.zenlaro.client.android.ui.commons.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;

/**
 * A "Ok" button listener for a Permission alert dialog
 */
final class PermissionOkListener implements DialogInterface.OnClickListener
{
    final PermissionAlertDialog permissionDialog;
    final Activity activity;
    final String[] permissions;
    final int requestCode;

    PermissionOkListener(PermissionAlertDialog dialog, Activity host,
                         String[] permissions, int requestCode) {
        this.permissionDialog = dialog;
        this.activity = host;
        this.permissions = permissions;
        this.requestCode = requestCode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The outcome arrives later in the activity's permission-result callback under
        // requestCode. AlertDialog's own button handling closes the alert; this code does not.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
