package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The main menu: an opened category lists its movelets by name, and tapping one starts it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainMenuTest {

    @Test
    public void categoryListsMoveletsAndStartsOne() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Field service (2)", "wait 3000"));
        assertNotNull(app.find("Machine inspection"));
        app.play(List.of("tap Delivery", "wait 3000"));
        assertNull(app.find("Machine inspection"));
        assertNotNull(app.find("Deliver the goods and have the receipt signed."));
    }
}
