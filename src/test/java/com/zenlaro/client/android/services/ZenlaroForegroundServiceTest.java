package com.zenlaro.client.android.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ZenlaroForegroundServiceTest {

    @Test
    public void bindingShowsTheNotificationAndItsStopActionStopsTheService() throws Exception {
        Intent bind = new Intent(RuntimeEnvironment.getApplication(), ZenlaroForegroundService.class)
                .putExtra(ZenlaroForegroundService.channelNameExtra, "Service")
                .putExtra(ZenlaroForegroundService.titleTextExtra, "Zenlaro")
                .putExtra(ZenlaroForegroundService.clientActiveTextExtra, "client active")
                .putExtra(ZenlaroForegroundService.pushActiveTextExtra, "push active")
                .putExtra(ZenlaroForegroundService.stopServiceTextExtra, "Stop");
        ServiceController<ZenlaroForegroundService> controller =
                Robolectric.buildService(ZenlaroForegroundService.class, bind).create().bind();
        ZenlaroForegroundService service = controller.get();

        // the notification is built on the service's own thread
        Notification shown = null;
        for (int i = 0; i < 100 && shown == null; i++) {
            Thread.sleep(20);
            shown = shadowOf(service).getLastForegroundNotification();
        }
        assertNotNull(shown);
        assertEquals("Zenlaro", shadowOf(shown).getContentTitle());
        assertEquals("client active,\npush active", shadowOf(shown).getContentText());

        // the notification's stop button sends the stop command back to the service
        PendingIntent stop = shown.actions[0].actionIntent;
        assertEquals("Stop", shown.actions[0].title);
        Intent command = shadowOf(stop).getSavedIntent();
        controller.withIntent(command).startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(shadowOf(service).isForegroundStopped());
    }
}
