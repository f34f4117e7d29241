/*
 * Rate monitor for incoming data. It reports event type 8 to its listener when the measured
 * average download rate falls below the fixed target.
 */
package com.bridelin.zenlaro.client.syncqos;

import com.bridelin.zenlaro.client.event.Callback;

public final class DownloadRateMonitor extends RateMonitor {

    public DownloadRateMonitor(Callback scheduler, EventListener eventListener, float rate) {
        // Type 2 is the byte the Ticker sends, and SyncQosMonitor answers it by sampling the
        // download monitor.
        super(scheduler, eventListener, rate, (byte) 2);
    }

    @Override
    public final void checkRate(float rate) {
        // sample increments sampleCount only after checkRate returns, so this test lets a report
        // through from the third sample onward.
        if (sampleCount > 1 && rate < targetRate) {
                Object[] args = {
                        new Float(rate), new Float(targetRate)
                };
            listener.onEvent((byte) 8, args);
        }
    }

}
