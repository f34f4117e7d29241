package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The program's start: registered from another app, it syncs with the server and shows its categories. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartTest {

    @Test
    public void registerSyncsAndShowsTheMainMenu() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        assertNotNull(app.find("Field service (2)"));
        app.play(List.of("tap Field service (2)", "wait 3000"));
        assertNull(app.find("Office (1)"));
        assertNotNull(app.find("Field service"));
    }
}
