/*
 * Reacts to the first my-location fix for a GoogleMapScreen. It adds an invisible, draggable
 * marker there with no image and refits the camera so the fix is included with the other markers.
 * It then re-enables the footer action button, and logs failures instead of throwing them.
 */
package com.zenlaro.client.android.maps;

import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

final class MyLocationListener implements GoogleMap.OnMyLocationChangeListener {
    final GoogleMapScreen mapScreen;

    MyLocationListener(GoogleMapScreen mapScreen) {
        this.mapScreen = mapScreen;
    }

    @Override
    public void onMyLocationChange(Location location) {
        // Unregistering first makes this listener one-shot. Pressing the action button installs a
        // new one.
        mapScreen.googleMap.setOnMyLocationChangeListener(null);
        try {
            Log.i(mapScreen.tag, "onMyLocationChange");
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            Marker marker = mapScreen.googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .draggable(true)
                    .visible(false));
            mapScreen.markerData.put(marker, null);
            mapScreen.fitCameraToMarkers(mapScreen.googleMap);
            if(mapScreen.footerView!=null) mapScreen.footerView.setActionButtonEnabled(true);
        } catch (Exception exc) {
            Log.e(mapScreen.tag,  Log.getStackTraceString(exc));
        }
    }
}
