package com.zenlaro.client.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushListenerStartServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {
        try {
            PushSettings.startListenerService(context);
        } catch (final IllegalStateException e) {
            // Do nothing
        }
    }
}
