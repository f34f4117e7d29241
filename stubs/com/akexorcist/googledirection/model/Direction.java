// Stand-in for GoogleDirectionLibrary's Direction: the routes of a directions answer.
package com.akexorcist.googledirection.model;

import java.util.List;

public class Direction {
    private final List<Route> routes;

    public Direction(List<Route> routes) {
        this.routes = routes;
    }

    public List<Route> getRouteList() {
        return routes;
    }
}
