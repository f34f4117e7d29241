/*
 * Handles the message that GoogleMapScreen.release posts by turning off the map's my-location
 * layer, only when a map exists and permission was granted.
 */
package com.zenlaro.client.android.maps;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

final class MapMessageHandler extends Handler {
    final GoogleMapScreen mapScreen;

    MapMessageHandler(GoogleMapScreen mapScreen) {
        this.mapScreen = mapScreen;
    }

    @Override
    @SuppressLint("MissingPermission")
    public void handleMessage(Message msg) {
        if (mapScreen.googleMap != null && mapScreen.myLocationEnabled) mapScreen.googleMap.setMyLocationEnabled(false);
        super.handleMessage(msg);
    }
}
