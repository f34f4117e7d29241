/*
 * Runs a polling loop that alternates between sending push requests through a data channel and
 * processing datagrams read back from it, until execute sets the stop flag. Timing comes from the
 * clock: a request is sent once the current time passes nextCheck, and each send moves nextCheck
 * forward by retryDelay. Any exception ends the loop; I/O and other errors go to the manager
 * factory's error handler as error 150, while an interrupt ends it silently.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.zenlaro.client.stream.DataChannel;
import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Task;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;

import java.io.IOException;

public final class PollingWorker implements Task, Task2 {
    private AbstractHandler session;
    private PushService sink;
    private DataChannel dataSource;
    /**
     * Written by execute and read at the top of each loop pass; volatile so that a stop set from
     * another thread is seen.
     */
    volatile boolean stopRequested;
    private int retryDelay;
    private int refreshInterval;
    private EngineConfig queue;
    private long nextCheck;
    private boolean adaptive;
    private ManagerFactory context;
    private Clock clock;

    @Override
    public final void run() {
        // A clock step of zero or less disables polling entirely.
        if (this.clock.step <= 0) {
            return;
        }

        try {
            long clockValue;

            if (this.clock.simulated) {
                Thread.sleep(100L);
            } else {
                Thread.sleep(5000L);
            }

            while (!this.stopRequested) {
                clockValue = this.clock.currentTime();
                if (clockValue > this.nextCheck && this.queue.pushEnabled) {
                    boolean sent;
                    String authToken = this.queue.getPushId();
                    long queueVersion;

                    if (authToken != null && (queueVersion = this.queue.userId) > 0L) {
                        this.nextCheck = this.clock.currentTime() + (long) this.retryDelay;
                        this.dataSource.store(authToken, this.sink.encodeRequest(queueVersion));
                        sent = true;
                    } else {
                        sent = false;
                    }

                    // Without a push ID or a positive user ID nothing is sent and nextCheck stays
                    // behind the clock, so this sleep keeps the branch from spinning.
                    if (!sent) {
                        Thread.sleep(500L);
                    }
                } else {
                    byte[] requestPayload = this.dataSource.load();
                    if (requestPayload != null) {
                        this.sink.processDatagram(requestPayload);
                        // In adaptive mode a received datagram sets the next request to half the
                        // refresh interval after the loop-start time, e.g. an interval of 60000
                        // gives clockValue + 30000.
                        if (this.adaptive) {
                            this.nextCheck = clockValue + (long) (this.refreshInterval / 2);
                        }
                    }
                }
            }
        } catch (IOException ioException) {
            // I/O errors raised after a stop request, or when there is no session, end the loop
            // without being reported.
            if (this.session != null && !this.stopRequested) {
                this.context.errorHandler.onError(new ZenlaroException((short) 150, "", ioException, (byte) 3));
            }
        } catch (InterruptedException ignored) {
            // interrupted: stop polling
        } catch (Exception exception) {
            this.context.errorHandler.onError(new ZenlaroException((short) 150, this, exception, (byte) 3));
        }
    }

    @Override
    public final void execute() {
        this.stopRequested = true;
    }
}
