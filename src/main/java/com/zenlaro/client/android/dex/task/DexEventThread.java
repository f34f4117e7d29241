/*
 * Delivers one serialized progress event to the host application's event handler on a separate
 * thread after a one-second pause, passing the target id and the wrapped event data.
 */
package com.zenlaro.client.android.dex.task;

import com.bridelin.zenlaro.client.event.ExternalEventData;
import com.bridelin.zenlaro.client.event.Value;

final class DexEventThread extends Thread {
    final ExternalEventData data;
    final int id;
    final DexAsyncTask task;

    DexEventThread(DexAsyncTask task, int id, ExternalEventData data) {
        super();
        this.task = task;
        this.id = id;
        this.data = data;
    }

    @Override
    public final void run() {
        try {
            // An interrupt only cuts the pause short; the event is still delivered.
            Thread.sleep(1000L);
        } catch (InterruptedException interruptedexception) {
        }
        task.application.appSession.core.eventHandler.perform(id, 247, new Value(data));
    }
}
