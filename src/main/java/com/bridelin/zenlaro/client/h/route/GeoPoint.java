package com.bridelin.zenlaro.client.h.route;

/**
 * Defines a GeoLocation value that is an Instance of GeoPoint.
 */
public final class GeoPoint
{
    /**
     * Latitude in degrees.
     */
    public final double latitude;

    /**
     * Longitude in degrees.
     */
    public final double longitude;

    /**
     * Latitude in micro-degrees (degrees * 1E6).
     */
    private final int latitudeE6;

    /**
     * Longitude in micro-degrees (degrees * 1E6).
     */
    private final int longitudeE6;

    /**
     * The constructor for GeoPoint takes as parameters latitude and longitude values. Latitude/Longitude are specified in micro-degrees (degrees * 1E6).
     * @param latitudeE6
     * @param longitudeE6
     */
    public GeoPoint(final int latitudeE6, final int longitudeE6)
    {
        // Dividing by the double 1E6 keeps the fraction: 52520008 gives 52.520008.
        this.latitude = latitudeE6 / 1E6;
        this.longitude = longitudeE6 / 1E6;
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode()
    {
        // The hash depends only on the micro-degree values, through toString.
        return toString().hashCode();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public final String toString()
    {
        // Prints micro-degrees, not degrees.
        return "GeoPoint: Latitude: " + this.latitudeE6 + ", Longitude: " + this.longitudeE6;
    }
}
