/*
 * Holds driver callbacks keyed by the version each reports, and answers lookups by that number.
 * The constructor creates one DexSession and one DexCommunicator, stores each under getVersion(),
 * and copies the keys into driverIds for supportedTypes. If the two report the same version, the
 * later one replaces the earlier and only one id is listed. If construction throws, the error is
 * logged and driverIds may stay null.
 */
package com.zenlaro.client.android.platform;

import android.content.Context;
import android.util.Log;

import com.bridelin.zenlaro.client.edi.DexDriver;
import com.bridelin.zenlaro.client.edi.DriverCallback;
import com.zenlaro.client.android.dex.session.DexSession;
import com.zenlaro.client.android.transport.channel.DexCommunicator;

import java.util.HashMap;
import java.util.Iterator;

public final class SpiDriverRegistry extends DexDriver {
    private final HashMap<Integer, DriverCallback> drivers = new HashMap<Integer, DriverCallback>();
    private int[] driverIds;

    public SpiDriverRegistry(final Context context) {
        super();
        try {
            // register each driver under its version
            DriverCallback spi;
            spi = new DexSession(context);
            drivers.put(spi.getVersion(), spi);
            spi = new DexCommunicator(context);
            drivers.put(spi.getVersion(), spi);
            // The array is filled in HashMap iteration order, not in insertion order.
            this.driverIds = new int[drivers.keySet().size()];
            int i = 0;
            Iterator<Integer> it = drivers.keySet().iterator();
            while (it.hasNext()) {
                driverIds[i] = it.next();
                i++;
            }

        } catch (Throwable t) {
            Log.e("DEXSPI", "Error creating driver instances.", t);
        }
    }

    @Override
    public final int[] supportedTypes() {
        return this.driverIds;
    }

    @Override
    public final DriverCallback segmentFor(final int segment) {
        // A version with no registered driver returns null.
        return drivers.get(segment);
    }
}
