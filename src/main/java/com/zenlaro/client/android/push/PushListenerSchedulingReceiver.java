/*
 * On any broadcast it receives, reschedules the push listener alarm with the value 30, but only
 * while the listener setting is on.
 */
package com.zenlaro.client.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridelin.util.StringUtils2;

/**
 * Schedules the push listener when the listener is active; also reacts to BOOT_COMPLETED.
 */
public class PushListenerSchedulingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (PushSettings.isListenerActive(context)) {
            // The boot flag is true only for a non-null intent whose action is BOOT_COMPLETED.
            PushSettings.scheduleListenerAlarm(context, 30, intent != null && StringUtils2.equalsNullSafe(
                    intent.getAction(), "android.intent.action.BOOT_COMPLETED"));
        }
    }
}
