package com.zenlaro.client.android.screens;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TableScreenTest {

    @Test
    public void table() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Office (1)", "wait 2000"));
        DeliveryTest.nth(app.root(), "ListItem", new int[] {0}).performClick();
        app.play(List.of("wait 2000", "tap Customer list", "wait 3000", "print"));
    }
}
