package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The orders movelet's menu screen (type 6) from the start: its answers are enabled buttons. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenuTest {

    @Test
    public void showsTheMenuAnswersAsButtons() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Office (1)", "wait 2000"));
        DeliveryTest.nth(app.root(), "ListItem", new int[] {0}).performClick();
        app.play(List.of("wait 2000"));
        assertNotNull(app.find("Choose"));
        assertTrue(app.find("Customer list") instanceof Button);
        assertTrue(app.find("Service handbook").isEnabled());
    }
}
