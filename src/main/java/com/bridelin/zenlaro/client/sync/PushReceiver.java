/*
 * Background loop that waits for push datagrams on the transport channel, hands each one to
 * PushService, and can answer with a fresh push request. It runs only when the clock's step is
 * positive. It stops when execute sets the volatile terminated flag from another thread; the flag
 * is read only before each load, so the loop notices it after the current load returns. I/O
 * failures and other failures end the loop and are reported with separate error codes.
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
 * Push loop implementation.
 */
public final class PushReceiver implements Task, Task2 {
    volatile boolean terminated;

    private Clock settings;
    private AbstractHandler httpConnect;
    private DataChannel pushSpi;
    private ManagerFactory client;
    private EngineConfig sessionStore;
    private PushService pushService;
    private boolean sendRequests;

    @Override
    public final void run() {
        if (this.settings.step > 0) {
            try {
                while (!this.terminated) {
                    byte[] bytes = this.pushSpi.load();
                    if (bytes != null) {
                        this.pushService.processDatagram(bytes);

                        // A reply is stored only when sendRequests is set, a push id exists and
                        // userId is positive; otherwise the datagram is processed without a reply.
                        if (this.sendRequests) {
                            String identifier = this.sessionStore
                                    .getPushId();
                            if (identifier != null) {
                                final long sessionId = this.sessionStore.userId;
                                if (sessionId > 0) {
                                    this.pushSpi.store(identifier,
                                            this.pushService.encodeRequest(sessionId));
                                }
                            }
                        }
                    }
                }
            } catch (IOException ex) {
                // I/O failures are reported only when httpConnect is set. An interrupt ends the
                // loop silently.
                if (this.httpConnect != null) {
                    this.client.errorHandler.onError(
                            new ZenlaroException((short) 0x9d, "",
                                    ex, (byte) 3));
                }
            } catch (InterruptedException ex2) {
            } catch (final Exception ex) {
                this.client.errorHandler.onError(
                        new ZenlaroException((short) 0x97, this,
                                ex));
            }
        }
    }

    @Override
    public final void execute() {
        this.terminated = true;
    }

}
