/*
 * Acts as the permission callback for the maps screen: when granted it turns on the activity map's
 * my-location layer, and a denial changes nothing.
 */
package com.zenlaro.client.android.activities;

import com.zenlaro.client.android.permission.PermissionCallback;

final class GoogleMapsLocationCallback implements PermissionCallback {
    final GoogleMapsActivity activity;

    GoogleMapsLocationCallback(GoogleMapsActivity activity){
        this.activity=activity;
    }

    @Override
    public final void onGranted(){
        activity.googleMap.setMyLocationEnabled(true);
    }

    @Override
    public final void onDenied(){
    }

}
