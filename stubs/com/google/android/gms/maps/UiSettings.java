// Stand-in for the Maps API's UiSettings: the map's control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls;
    boolean myLocationButton = true;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
