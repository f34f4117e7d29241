/*
 * Runs when a network becomes available and, only if the push listener is active, restarts it from
 * scratch. The order matters: the pending alarm is cancelled and the service stopped before the
 * service is started again and a new alarm is scheduled.
 */
package com.zenlaro.client.android.app;

import android.content.Context;
import android.util.Log;

import com.zenlaro.client.android.push.PushSettings;

final class NetworkEnabledTask implements Runnable {
    final NetworkStateReceiver receiver;
    final Context context;

    NetworkEnabledTask(NetworkStateReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public final void run() {
        Log.i(NetworkStateReceiver.TAG, "New network enabled!");
        if (PushSettings.isListenerActive(context)) {
            PushSettings.cancelListenerAlarm(context);
            PushSettings.stopListenerService(context);
            PushSettings.startListenerService(context);
            PushSettings.scheduleListenerAlarm(context, 0, false);
        }
    }
}
