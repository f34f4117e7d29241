// Stand-in for GoogleDirectionLibrary's Route: its legs and the overview line.
package com.akexorcist.googledirection.model;

import java.util.List;

public class Route {
    private final List<Leg> legs;
    private final RoutePolyline overview;

    public Route(List<Leg> legs, RoutePolyline overview) {
        this.legs = legs;
        this.overview = overview;
    }

    public List<Leg> getLegList() {
        return legs;
    }

    public RoutePolyline getOverviewPolyline() {
        return overview;
    }
}
