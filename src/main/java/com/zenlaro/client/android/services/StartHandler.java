/*
 * Runs on the looper passed in, the service's HandlerThread. On any message, whatever its
 * contents, it builds the notification with the client-active and push-active texts and puts the
 * service into the foreground under its notification id.
 */
package com.zenlaro.client.android.services;

import android.app.Notification;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class StartHandler extends Handler {
    private final ZenlaroForegroundService service;

    /**
     * Creates the handler that puts the service into the foreground.
     */
    public StartHandler(final ZenlaroForegroundService service, final Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msgStart) {
        Notification notification = service.buildNotification(service.title, service.clientActiveText + ",\n" + service.pushActiveText);
        service.startForeground(service.notificationId, notification);
    }
}
