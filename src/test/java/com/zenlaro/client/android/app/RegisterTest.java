package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenlaro.client.android.host.ScriptHost;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** Another app registers the client: a wrong secret is refused, a silent sync ends without a screen. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RegisterTest {

    private static String received() throws Exception {
        return Files.readString(new File(System.getProperty("server.received")).toPath());
    }

    @Test
    public void wrongSecretIsRefusedAndReportedOnTheNextSync() throws Exception {
        ScriptHost app = ScriptHost.start("register", "sp_participantId=1001L sp_participantSecret=j25");
        app.play(List.of("wait 10000"));
        assertTrue(received().contains("refused sync from user 1001"));
        assertTrue(app.activity().isFinishing());
        assertNull(app.find("Office (1)"));
        // registered again with the right secret, the client sends the refusal in its error log
        ScriptHost.start("register", "sp_participantId=1001L sp_participantSecret=j24").play(List.of("wait 10000"));
        assertTrue(received().contains("message=401"));
    }

    @Test
    public void registerSyncSilentSyncsAndEndsWithoutTheMainMenu() throws Exception {
        ScriptHost app = ScriptHost.start("registersyncsilent", "sp_participantId=1001L sp_participantSecret=j24");
        app.play(List.of("wait 10000"));
        // the participant's movelets arrived
        assertEquals(5, ((com.bridelin.zenlaro.client.event.StartupDelegate) ClientProxy.getInstance().clientState).core.listManager.movelets.size());
        assertTrue(app.activity().isFinishing());
        assertNull(app.find("Office (1)"));
    }
}
