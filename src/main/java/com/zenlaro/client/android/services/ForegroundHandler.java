/*
 * Receives messages that clients send through the Messenger returned by
 * ZenlaroForegroundService.onBind, and rewrites the service's ongoing notification. It always uses
 * the same notification id, so each update replaces that notification rather than adding a second
 * one. The texts come from fields set in onBind.
 */
package com.zenlaro.client.android.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class ForegroundHandler extends Handler {
    private final ZenlaroForegroundService service;

    ForegroundHandler(final ZenlaroForegroundService service) {
        // The no-argument Handler constructor binds to the looper of the creating thread, here the
        // thread constructing the service.
        super();
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msgStart) {
        // what 10 shows the client-active and push-active texts on two lines, and 11 shows the
        // push-active text alone. Any other value is ignored.
        switch (msgStart.what) {
            case 10:
                Log.i(service.tag, "CLIENT_ACTIVE");
                Notification notificationClientActive        = service.buildNotification(service.title, service.clientActiveText + ",\n" + service.pushActiveText);
                NotificationManager notificationManagerActive = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManagerActive.notify(service.notificationId, notificationClientActive);
                break;
            case 11:
                Log.i(service.tag, "CLIENT_INACTIVE");
                Notification notificationPushActive        = service.buildNotification(service.title, service.pushActiveText);
                NotificationManager notificationManagerPush = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManagerPush.notify(service.notificationId, notificationPushActive);
                break;
        }
    }
}
