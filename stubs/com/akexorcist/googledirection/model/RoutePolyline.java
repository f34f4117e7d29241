// Stand-in for GoogleDirectionLibrary's route line: its points.
package com.akexorcist.googledirection.model;

import com.google.android.gms.maps.model.LatLng;
import java.util.ArrayList;

public class RoutePolyline {
    private final ArrayList<LatLng> points;

    public RoutePolyline(ArrayList<LatLng> points) {
        this.points = points;
    }

    public ArrayList<LatLng> getPointList() {
        return points;
    }
}
