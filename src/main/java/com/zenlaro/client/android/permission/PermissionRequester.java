/*
 * Entry point for runtime permission requests: installs a PermissionResultHandler on the activity,
 * asks only for permissions not yet held, and reports to the callback at once when none are
 * missing.
 */
package com.zenlaro.client.android.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.zenlaro.client.android.app.BaseActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PermissionRequester {

    public static final String[] LOCATION_PERMISSIONS = {
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    public static void requestPermissions(String[] permissions, Activity activity, PermissionCallback callback) {
        // Works only for a BaseActivity: for any other activity nothing is requested and the
        // callback is never called. The handler is installed before the request so this request's
        // answer reaches this callback, and a later call replaces it.
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).permissionHandler = new PermissionResultHandler(activity, callback);

            // check if permission is already granted
            List<String> permissionsToRequest = new ArrayList<>();
            // Example: asking for LOCATION_PERMISSIONS with fine location already granted leaves
            // only coarse location to request.
            for (String permission : permissions) {
                boolean granted = (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED);
                if (!granted) {
                    permissionsToRequest.add(permission);
                }
            }
            String[] permissionsArr = permissionsToRequest.toArray(new String[permissionsToRequest.size()]);

            // request permission
            int PERMISSION_REQUEST_CODE = 123;
            if (permissionsToRequest.size() > 0) {
                Log.i("movii", "requestPermissions for " + Arrays.toString(permissionsArr));
                ActivityCompat.requestPermissions(activity, permissionsArr, PERMISSION_REQUEST_CODE);
            } else {
                // An empty permissions array also lands here and reports granted.
                callback.onGranted();
            }
        }

    }

}
