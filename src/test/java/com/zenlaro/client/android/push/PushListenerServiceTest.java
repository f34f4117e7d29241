package com.zenlaro.client.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.zenlaro.client.android.host.RunningApp;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.server.SyncServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushListenerServiceTest {

    @Test
    public void noticeOfANewMoveletShowsANotificationThatOpensItAndIsReadWhenDismissed() throws Exception {
        // the push host on this machine, on the UDP port the client polls
        File data = ScriptHost.dataCopy().toFile();
        // the participant's movelets this test counts on
        Path listed = data.toPath().resolve("participants.json");
        Files.writeString(listed, Files.readString(listed).replace("[1, 2, 3, 14, 15]", "[1, 2, 3]"));
        System.setProperty("server.port", "0");
        System.setProperty("server.pushInterval", "50");
        SyncServer server = new SyncServer(data);
        for (int tries = 0; ; tries++) {
            try {
                server.start();
                break;
            } catch (java.net.BindException inUse) {
                // another run on this machine holds the port for a while
                server.stop();
                if (tries == 60) {
                    throw inUse;
                }
                Thread.sleep(1000);
            }
        }
        try {
            // what the server assigned at the last sync: participant 5001, its secret, this machine as push host
            Application app = RuntimeEnvironment.getApplication();
            PushSettings.savePushServiceData(app, 770011L, "localhost", 5001, 1, 2);
            PushSettings.setListenerActive(app, true);
            PushSettings.scheduleListenerAlarm(app, 0, false);
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Intent start = shadowOf(app).getNextStartedService();
            Robolectric.buildService(PushListenerService.class, start).create().startCommand(0, 1);

            // the participant's movelets 1, 2, 3 are new to this device
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            for (int i = 0; i < 100 && shadowOf(nm).size() < 3; i++) {
                Thread.sleep(50);
            }
            Notification shown = shadowOf(nm).getNotification(1);
            assertNotNull(shown);
            assertEquals("Delivery", shadowOf(shown).getContentTitle());
            assertEquals("Field service", shadowOf(shown).getContentText());

            // the server takes movelet 3 away from the participant: its notification goes
            Path participants = data.toPath().resolve("participants.json");
            Files.write(participants, new String(Files.readAllBytes(participants), StandardCharsets.UTF_8)
                    .replace("[1, 2, 3]", "[1, 2]").getBytes(StandardCharsets.UTF_8));
            for (int i = 0; i < 100 && shadowOf(nm).getNotification(3) != null; i++) {
                Thread.sleep(50);
            }
            assertNull(shadowOf(nm).getNotification(3));

            // after a restart of the device the unread notifications come back
            PushListenerService.activeMoveletIds.clear();
            nm.cancelAll();
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm().operation.send();
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildService(PushListenerService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
            assertEquals(2, shadowOf(nm).size());
            shown = shadowOf(nm).getNotification(1);

            // tapping starts the launcher for movelet 1, which takes the notification away and marks it read
            shown.contentIntent.send();
            Intent tapped = shadowOf(app).getNextStartedActivity();
            assertEquals(1, tapped.getIntExtra("MOVELET_ID", 0));
            RunningApp.start(tapped);
            for (int i = 0; i < 100 && shadowOf(nm).getNotification(1) != null; i++) {
                RunningApp.run(50);
            }
            assertNull(shadowOf(nm).getNotification(1));

            // dismissing another marks it read too: none is left unread on the badge
            shadowOf(nm).getNotification(2).deleteIntent.send();
            RunningApp.run(100);
            int badge = -1;
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                badge = sent.getIntExtra("badge_count", badge);
            }
            assertEquals(0, badge);
        } finally {
            server.stop();
            System.clearProperty("server.port");
            System.clearProperty("server.pushInterval");
        }
    }
}
