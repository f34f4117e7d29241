/*
 * Fetches a route through a list of Waypoints by splitting it into overlapping packages, building
 * one directions URL per package, and merging the fetched fragments into one Route2. A fragment
 * comes from the manager's cache when its URL is there, otherwise from a blocking
 * DirectionsFetcher, and successful fragments are cached. Fewer than two waypoints, or no
 * successful fragment, yield null.
 */
package com.bridelin.zenlaro.client.h.route;

import com.bridelin.zenlaro.client.common.route.Waypoint;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.util.StringUtils2;

public final class RouteUtils
{
    /**
     * Produces "lat,lng" with StringUtils2.doubleToPlainString for each part, the form used for
     * origin, destination and via entries below.
     */
    private static String formatCoordinate(final Waypoint point)
    {
        final StringBuffer buffer = new StringBuffer();
        buffer.append(StringUtils2.doubleToPlainString(point.latitude)).append(',').append(StringUtils2.doubleToPlainString(point.longitude));
        return buffer.toString();
    }

    /** Fetches the route along the waypoints, requesting it in packages of at most ten waypoints. */
    public static Route2 fetchRoute(final java.util.ArrayList waypoints, final String mode, final ManagerFactory managerFactory)
    {

        Route2 route = null;

        if (waypoints.size() >= 2)
        {

            int packageSize = 10;
            // For 11 waypoints this gives packages of 9 and 3 instead of 10 and 2. A one-point
            // package has no separate start and end.
            if (waypoints.size() % 10 == 1)
            {
                packageSize = 9;
            }

            final int numElements = waypoints.size();
            // Packages overlap by one point, so each adds packageSize - 1 new points. Example: 25
            // points with size 10 give 24 / 9 = 2 with remainder 6, so 3 packages.
            int numPackages = (numElements - 1) / (packageSize - 1);
            final int mod = (numElements - 1) % (packageSize - 1);
            if (mod > 0)
            {
                numPackages++;
            }

            final java.util.ArrayList[] wayPointsPackages = new java.util.ArrayList[ numPackages ];

            for (int i = 0; i < numPackages; i++)
            {
                wayPointsPackages[ i ] = new java.util.ArrayList();
                int nextPackageElements = packageSize;
                // Starts fall at 0, 9 and 18 for size 10, so each package begins with the previous
                // package's last point and the fragments join end to end.
                final int nextPackageStartIdx = i * (packageSize - 1);

                // The last package takes the remainder: 25 points with size 10 leave 7 for package
                // 2.
                if (nextPackageStartIdx + packageSize > numElements)
                {
                    nextPackageElements = numElements - nextPackageStartIdx;
                }

                for (int j = nextPackageStartIdx; j < nextPackageStartIdx + nextPackageElements; j++)
                {
                    wayPointsPackages[ i ].add(waypoints.get(j));
                }
            }

            final String[] paths = new String[ wayPointsPackages.length ];
            String path = null;
            for (int j = 0; j < paths.length; j++)
            {
                final StringBuffer buffer = new StringBuffer();
                path = new StringBuffer("http://maps.googleapis.com/maps/api/directions/json?").toString();

                // Only inner points become via entries, so a two-point package gets no waypoints
                // parameter. Example: points P0 to P3 give "&waypoints=via:P1|via:P2".
                for (int i = 1; i < wayPointsPackages[ j ].size() - 1; i++)
                {
                    final Waypoint wayPoint = (Waypoint) wayPointsPackages[ j ].get(i);
                    if (i == 1)
                    {
                        buffer.append("&waypoints=");
                    }
                    else
                    {
                        buffer.append('|');
                    }
                    buffer.append("via:");
                    buffer.append(formatCoordinate(wayPoint));
                }

                final Waypoint start = (Waypoint) wayPointsPackages[ j ].get(0);
                final Waypoint end = (Waypoint) wayPointsPackages[ j ].get(wayPointsPackages[ j ].size() - 1);

                // The mode string is appended as given, without encoding.
                final StringBuffer buffer2 = new StringBuffer(path)
                        .append("origin=").append(formatCoordinate(start))
                        .append("&destination=").append(formatCoordinate(end))
                        .append(buffer.toString())
                        .append("&sensor=false&mode=" + mode);
                path = buffer2.toString();

                paths[ j ] = path;
            }

            Route2 routeFragment = null;

            // Packages are fetched one after another, each blocking until its fetch ends.
            for (int dataIdx = 0; dataIdx < paths.length; dataIdx++)
            {
                // The cache is keyed by the full URL. A hit reuses that cached fragment instead of
                // fetching it.
                if (managerFactory.params.cache.containsKey(paths[ dataIdx ]))
                {
                    routeFragment = (Route2) managerFactory.params.cache.get(paths[ dataIdx ]);
                }
                else
                {
                    routeFragment = new DirectionsFetcher(paths[ dataIdx ], managerFactory.storage.getStreamOpener(), managerFactory.config).getRoute();
                }
                // A failed fragment is reported to the error handler as a level 2 ZenlaroException
                // with code 279 and then skipped, so the merged route can have gaps and stays null
                // if every package fails.
                if (routeFragment == null || routeFragment.distance <= 0)
                {
                    if (waypoints.size() > 1)
                    {
                        final String message = "Could not fetch route for MapScreen: " +
                                "[start=" + ((Waypoint) waypoints.get(0)).toString() + ", end=" +
                                ((Waypoint) waypoints.get(waypoints.size() - 1)).toString() + "]";
                        final ZenlaroException warning =
                                new ZenlaroException((short) 279, message, (byte) 2);
                        managerFactory.errorHandler.onError(warning);
                    }
                }
                else
                {
                    // Only successful fragments are cached, so a failed URL is fetched again on
                    // the next call.
                    managerFactory.params.cache.put(paths[ dataIdx ], routeFragment);
                    if (route == null)
                    {
                        route = new Route2();
                    }
                    // mergeFrom appends the fragment's points and steps and re-encodes the whole
                    // polyline, so each merge costs more as the route grows.
                    route.mergeFrom(routeFragment);
                }
            }
        }
        return route;
    }
}
