package com.bridelin.zenlaro.client.b.c.c.b.mappins;

// maps route state
public final class MapRouteState {

    // default values
    boolean isRoute = false;
    /**
     * These defaults match the fallbacks setAnswersEditable applies when the route info has fewer
     * parts.
     */
    String routeType = "STANDARD";
    boolean isActive = false;
    String travelMode = "driving";
}
