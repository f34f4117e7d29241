package com.bridelin.zenlaro.client.common.route;

/**
 * A point the route must pass, in degrees; a map pin's position.
 */
public final class Waypoint
{
    public final double latitude;

    public final double longitude;

    public Waypoint(final double latitude, final double longitude)
    {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final String toString()
    {
        return "Waypoint: Latitude: " + this.latitude + ", Longitude: " + this.longitude;
    }
}
