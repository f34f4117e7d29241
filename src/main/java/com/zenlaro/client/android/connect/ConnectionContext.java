package com.zenlaro.client.android.connect;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.zenlaro.client.android.platform.LocalizationManager;

/**
 * Prepares a context that runs without the client's activity, such as the push listener service,
 * for posting push notifications: the push message channel that StartupThread creates at start.
 */
public final class ConnectionContext {
    private ConnectionContext() {
    }

    public static void initialize(final Context context) {
        // the push message channel is only needed from Android O on
        if (Build.VERSION.SDK_INT >= 26) {
            final String channelName = new LocalizationManager(context).decrypt("notification-channel-push-messages");
            final NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            final NotificationChannel channel = new NotificationChannel("PushChannelId", channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(true);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            manager.createNotificationChannel(channel);
        }
    }
}
