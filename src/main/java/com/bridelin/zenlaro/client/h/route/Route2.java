/*
 * Holds a route as decoded points, steps, a distance and an encoded polyline string.
 * decodePolyline turns encoded text into GeoPoints; mergeFrom appends another route's points,
 * steps and distance, then re-encodes the whole point list with encodeSignedValue, so
 * encodedPoints matches points after each merge.
 */
package com.bridelin.zenlaro.client.h.route;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a calculated route.
 */
public final class Route2
{
    /**
     * Ordered list of the route's points.
     */
    public final List points;

    /**
     * Summed by mergeFrom; RouteUtils treats zero or less as a failed fetch.
     */
    int distance;

    String encodedPoints;
    private final List steps;
    String copyrights;
    String startAddress;
    String warning;

    /**
     * Creates a new <code>Route2</code> instance.
     */
    public Route2()
    {
        this.points = new ArrayList();
        this.steps = new ArrayList();
    }

    public final void addPoints(final List points)
    {
        this.points.addAll(points);
    }

    public final void addStep(final RouteStep step)
    {
        this.steps.add(step);
    }

    /** Returns a list of GeoPoints which represent the encoded polyline. */
    public static List decodePolyline(final String encoded)
    {

        final List poly = new ArrayList();
        int index = 0, len = encoded.length();
        int lat = 0, lng = 0;

        while (index < len)
        {
            int b, shift = 0, result = 0;
            do
            {
                // Each character minus 63 gives five data bits plus a continuation bit (0x20);
                // chunks are assembled lowest first.
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            // The low bit marks a negative value. Example: "A" is 2, giving +1; "@" is 1, giving
            // -1.
            final int dlat = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
            // Values are deltas, so lat and lng accumulate across points.
            lat += dlat;

            shift = 0;
            result = 0;
            do
            {
                b = encoded.charAt(index++) - 63;
                result |= (b & 0x1f) << shift;
                shift += 5;
            }
            while (b >= 0x20);
            final int dlng = ((result & 1) != 0 ? ~(result >> 1) : result >> 1);
            lng += dlng;

            // Decoded units are 1E-5 degrees; the scaling turns them into the micro-degrees
            // GeoPoint expects, so a total of 1 becomes 10.
            final GeoPoint p = new GeoPoint(
                    (int) (lat * 1E6 / 100000.0), (int) (lng * 1E6 / 100000.0));
            poly.add(p);
        }

        return poly;
    }

    /** Encodes a signed value in the polyline format. */
    private static String encodeSignedValue(final int value)
    {
        // Inverse of the decoding: shift left, invert negatives, then emit five bits per
        // character. Example: -1 gives x = 1, written as "@".
        int x = value << 1;
        if (value < 0)
        {
            x = ~x;
        }
        final StringBuffer sb = new StringBuffer();
        while (x >= 0x20)
        {
            sb.append((char) ((0x20 | (x & 0x1f)) + 63));
            x >>= 5;
        }
        sb.append((char) (x + 63));
        return sb.toString();
    }

    /**
     * Floors to 1E-5 degree units, so -0.000001 becomes -1, not 0.
     */
    private static int toScaledInt(final double value)
    {
        return (int) java.lang.Math.floor(1e5 * value);
    }

    public final void mergeFrom(final Route2 route)
    {
        if (route == null)
        {
            return;
        }
        if (route.points != null)
        {
            addPoints(route.points);
        }
        this.distance += route.distance;
        if (route.steps != null)
        {
            for (int i = 0; i < route.steps.size(); i++)
            {
                addStep((RouteStep) route.steps.get(i));
            }
        }
        // Deltas start from zero, so the first point is encoded as its absolute value.
        int latStored = 0;
        int lonStored = 0;
        final StringBuffer pe = new StringBuffer();
        for (int j = 0, k = points.size(); j < k; j++)
        {
            final GeoPoint p = (GeoPoint) points.get(j);
            final double lat = p.latitude;
            final double lon = p.longitude;
            final int latS = toScaledInt(lat);
            final int lonS = toScaledInt(lon);
            pe.append(encodeSignedValue(latS - latStored)).
                    append(encodeSignedValue(lonS - lonStored));
            latStored = latS;
            lonStored = lonS;
        }
        this.encodedPoints = pe.toString();
    }
}
