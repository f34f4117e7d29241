package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.zenlaro.client.android.host.ScriptHost;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Started from the launcher the first time, the client asks for the language, then syncs once and waits on the main menu. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class LauncherTest {

    @Test
    public void firstRunAsksTheLanguageSyncsOnceAndSettlesOnTheMainMenu() throws Exception {
        ScriptHost app = ScriptHost.start(null, "");
        app.play(List.of("wait 6000"));
        assertNotNull(app.find("Language"));
        app.play(List.of("tap English", "wait 10000"));
        // not registered yet: the server refuses the sync of participant 0, once, and the menu stays
        String received = Files.readString(new File(System.getProperty("server.received")).toPath());
        assertEquals(received, 2, received.split("refused sync from user 0").length);
        app.play(List.of("tap MAIN_MENU_BUTTON_1", "wait 3000"));
        assertNotNull(app.find("Proxy settings"));
        // then another app registers the participant
        app = ScriptHost.start("register", "sp_participantId=1001L sp_participantSecret=j24");
        app.play(List.of("wait 12000"));
        assertNotNull(app.find("Office (1)"));
    }
}
