/*
 * Receives the system's answer to a request with code 123. A non-empty answer takes exactly one
 * path: onGranted when all were granted, a PermissionDialogTask when some denied permission should
 * show a rationale, and onDenied otherwise.
 */
package com.zenlaro.client.android.permission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

final class PermissionResultHandler implements ActivityCompat.OnRequestPermissionsResultCallback {

    final PermissionCallback callback;
    final Activity activity;
    final String tag;

    PermissionResultHandler(Activity activity, PermissionCallback callback) {
        this.activity = activity;
        // tag stays null and is passed to the dialog as its title.
        this.tag = null;
        this.callback = callback;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Other request codes are ignored.
            case 123: {
                // An empty result produces no callback at all.
                if (grantResults.length > 0) {
                    List<String> allowedPermissions = new ArrayList<>();
                    List<String> deniedPermissions = new ArrayList<>();
                    // permissions and grantResults are read by the same index, so they must have
                    // the same length.
                    for (int i = 0; i < grantResults.length; i++) {
                        String permission = permissions[i];
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            allowedPermissions.add(permission);
                        } else {
                            deniedPermissions.add(permission);
                        }
                    }
                    String[] deniedArr = deniedPermissions.toArray(new String[deniedPermissions.size()]);
                    String[] allowed = allowedPermissions.toArray(new String[allowedPermissions.size()]);

                    boolean showDialog = false;
                    // The first denied permission for which shouldShowRequestPermissionRationale
                    // is true is enough to show the dialog.
                    for (String current : deniedPermissions) {
                        boolean showRequestPermissionRationale = ActivityCompat
                            .shouldShowRequestPermissionRationale(activity, current);
                        if (showRequestPermissionRationale) {
                            showDialog = true;
                            break;
                        }
                    }
                    // The dialog receives all denied permissions and the callback; on this path no
                    // callback is called here.
                    if (showDialog) {
                        activity.runOnUiThread(new PermissionDialogTask(activity, deniedArr, tag, callback));
                    }

                    // Example: with CAMERA granted and a location permission denied without
                    // rationale, this is skipped and onDenied runs below; with a rationale only
                    // the dialog appears.
                    if (allowed.length > 0 && deniedPermissions.size() == 0) {
                        callback.onGranted();
                    }

                    if (deniedPermissions.size() > 0 && !showDialog) {
                        callback.onDenied();
                    }
                }
            }
        }
    }

}
