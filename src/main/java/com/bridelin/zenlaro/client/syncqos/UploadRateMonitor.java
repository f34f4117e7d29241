/*
 * Upload rate monitor whose required rate is lowered as the upload nears its expected total. It
 * reports event type 7 when the rate falls below that adjusted target.
 */
package com.bridelin.zenlaro.client.syncqos;

import com.bridelin.zenlaro.client.event.Callback;

public final class UploadRateMonitor extends RateMonitor {

    private final byte tolerance;// percent of the total after which the required rate is lowered
    private final int expectedTotal;

    public UploadRateMonitor(Callback scheduler, EventListener eventListener, int bytes, float rate, byte tolerance) {
        super(scheduler, eventListener, rate, (byte) 1);
        expectedTotal = bytes;
        this.tolerance = tolerance;
    }

    @Override
    public final void checkRate(float rate) {
        // Example: expectedTotal 1000, bytes 900 and tolerance 50 give percent 90 and change 40,
        // so a 10 kB/s target drops to 10 * 0.6 = 6 kB/s. With tolerance 0, the target reaches 0
        // at 100 percent.
        final float percent = ((float) bytes) * 100f / (float) expectedTotal;
        float target = targetRate;
        final float change = percent - tolerance;

        if (change > 0) {
            target *= 1 - change / 100f;
        }

        // As in the download check, the first two samples are never reported. The adjusted target
        // is sent in the event, not targetRate.
        if (sampleCount > 1 && rate < target) {
            Object[] args = {
                    new Float(rate), new Float(target)
            };
            listener.onEvent((byte) 7, args);
        }
    }

}
