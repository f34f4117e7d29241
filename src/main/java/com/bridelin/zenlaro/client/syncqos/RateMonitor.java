/*
 * Measures transfer throughput as an average in kB/s since the first bytes arrived, and hands each
 * measurement to a subclass check. The first positive addBytes call starts a Ticker through the
 * scheduler. The Ticker then periodically sends this monitor's type byte to the listener, which
 * answers by calling sample. stop halts the Ticker. Once bytes is non-zero, a later addBytes call
 * cannot start a new one.
 */
package com.bridelin.zenlaro.client.syncqos;

import com.bridelin.zenlaro.client.event.Callback;

import java.util.Vector;

public abstract class RateMonitor {

    protected EventListener listener;
    private final Callback scheduler;
    /**
     * Total bytes counted since construction; it is never reset, so the average covers the whole
     * transfer.
     */
    protected volatile int bytes;
    protected boolean active;
    protected Vector samples;
    protected float targetRate;// kB/s
    protected int sampleCount;
    protected long totalElapsed;
    protected int lastBytes;
    protected long lastTime;
    private final byte type;
    protected volatile Ticker ticker;
    private final int sampleInterval;

    public RateMonitor(Callback scheduler, EventListener eventListener, float rate, byte type) {
        this.scheduler = scheduler;
        listener = eventListener;
        bytes = 0;
        samples = new Vector();
        targetRate = rate;
        active = false;
        sampleCount = 0;
        totalElapsed = 0L;
        lastTime = 0L;
        lastBytes = 0;
        // Five seconds gives the Ticker 20 ticks of 250 ms between events.
        sampleInterval = 5;// sec
        this.type = type;
    }

    public final void addBytes(int i) {
        // Only the first positive amount starts timing. Later calls, and zero or negative amounts,
        // just add to the total.
        if (!active && bytes == 0 && i > 0) {
            if (!active) {
                active = true;
                lastTime = System.currentTimeMillis();
                lastBytes = 0;
                ticker = new Ticker(listener, sampleInterval, type);
                scheduler.onEvent(ticker);
            }

            lastTime = System.currentTimeMillis();
            lastBytes = i;
        }

        bytes += i;
    }

    public final void stop() {
        active = false;

        if (ticker != null) {
            // Clearing running ends the Ticker loop at its next check, within one 250 ms sleep.
            ticker.running = false;
            ticker = null;
        }
    }

    public final void sample() {
        // A target rate of zero turns measuring off entirely.
        if (active && targetRate != 0.0F) {
            final long now = System.currentTimeMillis();
            final long elapsed = now - lastTime;
            lastBytes = bytes;
            lastTime = now;
            totalElapsed += elapsed;
            // Average over all elapsed time since the start, in bytes per millisecond. Example:
            // 51200 bytes over 5000 ms is 10.24 B/ms; times 1000 / 1024 gives 10 kB/s.
            float rate = (float) ((long) bytes) / (float) totalElapsed;
            rate = rate * 1000.0F / 1024.0F;
            checkRate(rate);
            sampleCount++;
        }
    }

    /**
     * Called from sample with the current average before sampleCount is incremented, so the first
     * call sees a count of 0.
     */
    public abstract void checkRate(float rate);

}
