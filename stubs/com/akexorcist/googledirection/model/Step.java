// Stand-in for GoogleDirectionLibrary's Step: one stretch of a route, its travel mode and line.
package com.akexorcist.googledirection.model;

public class Step {
    final String travelMode;
    final RoutePolyline line;

    public Step(String travelMode, RoutePolyline line) {
        this.travelMode = travelMode;
        this.line = line;
    }

    public String getTravelMode() {
        return travelMode;
    }

    public RoutePolyline getPolyline() {
        return line;
    }
}
