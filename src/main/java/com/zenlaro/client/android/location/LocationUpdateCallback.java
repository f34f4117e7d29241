package com.zenlaro.client.android.location;

import android.annotation.SuppressLint;
import android.location.LocationManager;
import android.os.Looper;

import com.zenlaro.client.android.permission.PermissionCallback;

/**
 * Answers the permission request made by LocationFetcher; permissionResolved is set in both
 * outcomes so getLocation stops extending its deadline.
 */
final class LocationUpdateCallback implements PermissionCallback {

    final LocationFetcher outer;

    LocationUpdateCallback(LocationFetcher outer) {
        this.outer = outer;
    }

    @SuppressLint("MissingPermission")
    @Override
    public final void onGranted() {
        outer.permissionGranted = true;
        outer.permissionResolved = true;
        // Once close has run nothing would remove them, so no updates are registered.
        if (!outer.running) {
            return;
        }
        if (outer.gpsEnabled) {
            // Zero time and distance request every fix, delivered on the main looper.
            outer.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L,
                    0f, outer, Looper.getMainLooper());
        }
        if (outer.networkEnabled) {
            outer.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L,
                    0f, outer, Looper.getMainLooper());
        }
    }

    @Override
    public final void onDenied() {
        outer.permissionGranted = false;
        outer.permissionResolved = true;
    }
}
