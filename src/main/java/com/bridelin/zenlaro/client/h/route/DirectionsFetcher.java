/*
 * Downloads a directions JSON response on a background thread and turns it into a Route2. The
 * constructor starts the thread at once; run reads the whole stream into response and then clears
 * loading, and getRoute polls loading before parsing. So getRoute blocks its caller until the
 * download ends or fails. Each instance serves the single URL given to its constructor.
 */
package com.bridelin.zenlaro.client.h.route;

import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.stream.StreamOpener;
import com.bridelin.zenlaro.client.tools.json.JsonArray;
import com.bridelin.zenlaro.client.tools.json.JsonException;
import com.bridelin.zenlaro.client.tools.json.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

/** To fetch the routing data from the Google server asynchronously. */
public final class DirectionsFetcher implements Runnable
{
    protected String url;
    private final StreamOpener callback;
    private final EngineConfig settings;
    private final Thread worker;
    /**
     * Null after a failed download, which getRoute reports as a null route.
     */
    private String response;
    private boolean loading;

    public DirectionsFetcher(final String url,
                             final StreamOpener httpCallback,
                             final EngineConfig config)
    {
        this.url = url;
        this.callback = httpCallback;
        this.settings = config;

        this.worker = new Thread(this);
        this.loading = true;
        this.worker.start();
    }

    /** Waits for the download and parses the JSON formatted routing result. */
    public final Route2 getRoute()
    {
        // Polls every 10 ms; an interrupt is printed and the wait goes on, so only run clearing
        // loading ends it.
        while (this.loading)
        {
            try
            {
                Thread.sleep(10L);
            }
            catch (final InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        Route2 route;
        if (this.response == null)
        {
            route = null;
        }
        else
        {
            route = new Route2();
            RouteStep step = new RouteStep();
            try
            {
                // Only the first route and its first leg are read; any further routes or legs in
                // the response are ignored.
                final JsonObject obj = new JsonObject(this.response).getArray("routes").getObject(0);
                final JsonObject leg = obj.getArray("legs").getObject(0);
                final JsonArray steps = leg.getArray("steps");
                final int m = steps.values.size();
                route.startAddress = leg.getString("start_address") + " to "
                        + leg.getString("end_address");
                route.copyrights = obj.getString("copyrights");
                route.encodedPoints = obj.getObject("overview_polyline").getString("points");
                // The leg's distance value becomes route.distance, which RouteUtils requires to be
                // above zero before accepting a fragment.
                route.distance = leg.getObject("distance").getInt("value");

                JsonArray warningsArray = obj.getArray("warnings");
                if(!JsonObject.NULL.equals(warningsArray.valueOrNull(0)))
                {
                    Object warning = obj.getArray("warnings").get(0);
                    if (!(warning instanceof String))
                    {
                        throw new JsonException("JSONArray[0] not a string.");
                    }
                    route.warning = (String) warning;
                }

                for (int i = 0; i < m; i++)
                {
                    final JsonObject jso = steps.getObject(i);
                    final JsonObject location = jso.getObject("start_location");
                    // Degrees are scaled by 1E6 and truncated to int, so 52.5200066 becomes
                    // 52520006.
                    step.point = new GeoPoint(
                            (int) (location.getDouble("lat") * 1E6),
                            (int) (location.getDouble("lng") * 1E6));
                    final int stepDistance = jso.getObject("distance").getInt("value");
                    this.distance += stepDistance;
                    step.stepDistance = stepDistance;
                    // Integer division by 1000, so running totals of 1500 and then 2300 give 1 and
                    // 2.
                    step.totalDistance = this.distance / 1000;
                    // strip the HTML tags from the instruction
                    step.instruction = jso.getString("html_instructions").replaceAll("<(.*?)*>", "");
                    route.addPoints(Route2.decodePolyline(
                            jso.getObject("polyline").getString("points")));
                    // A copy is added because step is one object reused on every iteration; adding
                    // it directly would leave every list entry showing the last step.
                    final RouteStep copy = new RouteStep();
                    copy.point = step.point;
                    copy.instruction = step.instruction;
                    copy.stepDistance = step.stepDistance;
                    copy.totalDistance = step.totalDistance;
                    route.addStep(copy);
                }
            }
            catch (final JsonException e)
            {
                // don't care
            }
        }
        return route;
    }

    /**
     * Running sum of step distances, kept per instance, that feeds each step's totalDistance.
     */
    private int distance;

    @Override
    public final void run()
    {
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            DataInputStream is = null;
            try
            {
                is = (DataInputStream) this.callback.openStream(this.url, new byte[ 0 ],
                                                                60000, 60000,
                                                                settings.serverEndpoint, null, null);
                final byte[] buffer = new byte[ 8096 ];
                // Reads 8096-byte chunks until end of stream, appending each chunk to baos.
                for (int n; (n = is.read(buffer, 0, buffer.length)) != -1; )
                {
                    baos.write(buffer, 0, n);
                }
                this.response = new String(baos.toByteArray(), "UTF-8");
            }
            catch (final Exception _e)
            {
                // Any failure, including the cast of the opened stream to DataInputStream, leaves
                // response null.
                this.response = null;
            }
            finally
            {
                // The opener is released whether or not reading succeeded.
                this.callback.release();
            }
        }
        finally
        {
            // Cleared in the outer finally so the waiting getRoute loop ends even if release
            // throws.
            this.loading = false;
            try
            {
                baos.close();
            }
            catch (final Exception e)
            {
                // don't care
            }
        }
    }
}
