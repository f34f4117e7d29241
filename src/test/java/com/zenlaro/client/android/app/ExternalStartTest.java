package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import com.zenlaro.client.android.host.ScriptHost;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Another app opens a category or starts a movelet, and sets the orientation, by intent; a movelet's notification, also a pushed one, opens it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ExternalStartTest {

    private static void send(ScriptHost app, Intent intent) throws Exception {
        ((AbstractMainActivity) app.activity()).onNewIntent(intent.putExtra("sp_callbackPackage", app.activity().getPackageName()));
        app.play(List.of("wait 3000"));
    }

    @Test
    public void categoryAndExecuteIntentsOpenTheirScreens() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        send(app, new Intent("category").putExtra("sp_category", "Office"));
        assertNotNull(app.find("Office"));
        assertNull(app.find("Field service (2)"));
        send(app, new Intent("execute").putExtra("sp_moveletId", 1));
        assertNotNull(app.find("Deliver the goods and have the receipt signed."));
    }

    @Test
    public void aMoveletsNotificationOpensIt() throws Exception {
        // the first sync posts a notification for each new movelet; tapping one opens its movelet
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("notification Machine inspection", "wait 3000"));
        assertNotNull(app.find("Scan the machine's barcode"));
    }

    @Test
    public void aPushedMoveletsNotificationFetchesAndOpensIt() throws Exception {
        // push on (the client polls port 31338); movelet 4 is given to participant 1001 while the app runs
        java.nio.file.Path participants = ScriptHost.dataCopy().resolve("participants.json");
        System.setProperty("host.data", participants.getParent().toString());
        System.setProperty("server.pushPort", "31338");
        org.robolectric.shadows.ShadowAlarmManager.setAutoSchedule(true); // the push listener starts by an alarm
        ScriptHost app;
        try {
            app = ScriptHost.startRegistered();
        } finally {
            System.clearProperty("host.data");
            System.clearProperty("server.pushPort");
        }
        Files.writeString(participants, Files.readString(participants).replace("[1, 2, 3, 14, 15]", "[1, 2, 3, 4, 14, 15]"));
        // tapped, its notification has the app fetch it by a sync for its id and open it; its reply goes up
        app.play(List.of("wait 6000", "notification Customer survey", "wait 6000", "tap Satisfied", "tap OK", "wait 2000", "tap OK", "wait 4000"));
        assertTrue(app.syncReceived().contains("reply set: movelet 4"));
    }

    @Test
    public void orientationIntentsLockTheScreensOrientation() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        AbstractMainActivity activity = (AbstractMainActivity) app.activity();
        activity.onNewIntent(new Intent("LANDSCAPE"));
        app.play(List.of("tap Field service (2)", "wait 2000"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        activity.onNewIntent(new Intent("PORTRAIT"));
        app.play(List.of("key back", "wait 2000"));
        assertNotNull(app.find("Office (1)"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        activity.onNewIntent(new Intent("AUTO"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
    }
}
