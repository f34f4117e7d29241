package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Another app opens a category or starts a movelet, and sets the orientation, by intent; a movelet's notification opens it. */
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
