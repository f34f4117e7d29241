/*
 * Starts the push listener service with all extras of the received broadcast copied onto the start
 * intent.
 */
package com.zenlaro.client.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushListenerStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // startService can throw IllegalStateException when the app may not start a background
        // service; the broadcast is then dropped without a retry.
        try {
            // Hands on the alarm's BOOT_COMPLETED_FLAG, which the service reads from its own intent.
            context.startService(new Intent(context, PushListenerService.class).putExtras(intent));
        } catch (final IllegalStateException e) {
            // Do nothing
        }
    }
}
