/*
 * Runs as a task posted by the startup thread; it dispatches event 100 to the progress
 * controller's target through that controller's callback, passing the active movelet id as the
 * value.
 */
package com.zenlaro.client.android.app;

import com.bridelin.zenlaro.client.event.EventHandler;
import com.bridelin.zenlaro.client.event.Value;

final class DelayedRetryTask implements Runnable {
    final StartupThread startup;

    DelayedRetryTask(StartupThread startup) {
        this.startup = startup;
    }

    @Override
    public final void run() {
        int targetId = this.startup.activity.progressController.targetId;
        EventHandler eventHandler = this.startup.activity.progressController.callback;
        Value value = new Value(this.startup.activity.activeMoveletId);
        eventHandler.dispatch(targetId, 100, value);
    }
}
