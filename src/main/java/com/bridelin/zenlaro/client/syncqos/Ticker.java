/*
 * A task that loops until stopped, sleeping 250 ms per tick and sending its event type to a
 * listener once every interval. The owning RateMonitor clears running to end the loop, and an
 * interrupt ends it too.
 */
package com.bridelin.zenlaro.client.syncqos;

import com.bridelin.zenlaro.client.event.Task;

public final class Ticker implements Task {

    private final EventListener callback;
    /**
     * Number of 250 ms ticks per interval; 5 seconds gives 5000 / 250 = 20.
     */
    private final int intervalTicks;
    private int ticks = 0;
    private final byte eventType;
    /**
     * Volatile so that a write by RateMonitor.stop is seen by the thread running the loop.
     */
    volatile boolean running = true;

    public Ticker(EventListener eventListener, int intervalSec, byte eventType) {
        callback = eventListener;
        // one tick every 250 ms
        intervalTicks = intervalSec * 1000 / 250;
        this.eventType = eventType;
    }

    @Override
    public final void run() {
        while (running) {
            // Skipping tick 0 makes the first event come one full interval after start, at ticks
            // 20, 40 and so on for a 20-tick interval.
            if (ticks != 0 && ticks % intervalTicks == 0) {
                callback.onEvent(eventType, null);
            }

            ticks++;

            try {
                Thread.sleep(250L);

            } catch (InterruptedException e) {
                // An interrupt ends the loop rather than resuming the sleep.
                running = false;
            }
        }
    }

}
