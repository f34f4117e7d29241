/*
 * Plain holder for one route step's point, instruction and distances.
 */
package com.bridelin.zenlaro.client.h.route;

public final class RouteStep
{

    double totalDistance;
    int stepDistance;
    GeoPoint point;

    String instruction;

}
