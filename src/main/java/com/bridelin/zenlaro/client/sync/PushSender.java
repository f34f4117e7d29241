/*
 * Background loop that periodically sends a push request over the transport channel while the
 * clock's step is positive. After an initial pause it polls every 5000 ms, or every 500 ms in
 * simulated mode. It sends at most once per intervalDelay, using lastSent as the earliest next
 * send time. execute sets the volatile terminated flag, which the loop reads once per cycle. An
 * IOException ends the loop and is reported after the try block; an interrupt ends it silently.
 */
package com.bridelin.zenlaro.client.sync;

import com.bridelin.zenlaro.client.error.AbstractHandler;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.zenlaro.client.manager.EngineConfig;
import com.bridelin.zenlaro.client.manager.ManagerFactory;
import com.bridelin.zenlaro.client.event.Clock;
import com.bridelin.zenlaro.client.event.Task2;
import com.bridelin.zenlaro.client.event.Task;
import com.bridelin.zenlaro.client.stream.DataChannel;

import java.io.IOException;

/**
 * Push request sender thread.
 */
public final class PushSender implements Task, Task2 {
    volatile boolean terminated;

    private Clock settings;
    private AbstractHandler httpConnect;
    private DataChannel pushSpi;
    private ManagerFactory client;
    private EngineConfig sessionStore;
    private PushService pushService;
    /**
     * intervalDelay is added to Clock.currentTime, so it must use the same unit.
     */
    private int intervalDelay;
    private long lastSent;

    @Override
    public final void run() {
        if (this.settings.step > 0) {
            IOException failure;
            try {
                try {
                    if (this.settings.simulated) {
                        Thread.sleep(100L);
                    } else {
                        Thread.sleep(5000L);
                    }
                    while (!this.terminated) {
                        long currentTime = this.settings
                                .currentTime();
                        if (currentTime > this.lastSent
                                && this.sessionStore.pushEnabled) {
                            String identifier = this.sessionStore
                                    .getPushId();
                            if (identifier != null) {
                                final long sessionId = this.sessionStore.userId;
                                if (sessionId > 0) {
                                    // lastSent moves forward before the request is stored. For
                                    // example, with intervalDelay 60000 and a send at time 1000,
                                    // the next send waits until currentTime exceeds 61000, which
                                    // the next poll after that point detects.
                                    this.lastSent = currentTime
                                            + this.intervalDelay;

                                    this.pushSpi
                                            .store(identifier,
                                                    this.pushService
                                                            .encodeRequest(sessionId));
                                }
                            }
                        }
                        if (this.settings.simulated) {
                            Thread.sleep(500L);
                        } else {
                            Thread.sleep(5000L);
                        }
                    }
                    // Normal termination returns here, so the report below is reached only after
                    // an IOException.
                    return;
                } catch (IOException ex) {
                    failure = ex;
                } catch (InterruptedException ex2) {
                    return;
                }
            } catch (final Exception ex) {
                this.client.errorHandler
                        .onError(
                                new ZenlaroException((short) 0x98, this,
                                        ex, (byte) 3));
                return;
            }
            // The IOException is reported only when httpConnect is set, whereas other exceptions
            // caught above are always reported under the same code 0x98.
            if (this.httpConnect != null) {
                this.client.errorHandler
                        .onError(
                                new ZenlaroException(
                                        (short) 0x98,
                                        "",
                                        failure, (byte) 3));
            }
        }
    }

    @Override
    public final void execute() {
        this.terminated = true;
    }

}
