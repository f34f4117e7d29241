package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlaro.client.android.host.ScriptHost;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Started from the launcher the first time, the client asks for the language, then syncs. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LauncherTest {

    @Test
    public void firstRunAsksTheLanguageThenSyncs() throws Exception {
        ScriptHost app = ScriptHost.start(null, "");
        app.play(List.of("wait 6000"));
        assertNotNull(app.find("Language"));
        app.play(List.of("tap English", "wait 4000"));
        assertNotNull(app.find("@SyncScreenHeaderBar"));
        // not registered yet: the server refuses the sync of participant 0
        assertTrue(Files.readString(new File(System.getProperty("server.received")).toPath())
                .contains("refused sync from user 0"));
    }
}
