package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The paged table screen (type 36) from the program's start: its rows show and a selected row reaches the server. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DocumentPageTest {

    @Test
    public void pagedTableShowsItsRowsAndSendsTheSelection() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 27]");
        app.play(List.of("tap Archive (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        assertNotNull(ScriptHost.first(app.root(), DocumentPageController.class));
        assertNotNull(app.find("Cover"));
        // the rows span the list: the Page cell is as wide as its column header (over half the width)
        assertTrue(app.find("Terms").getWidth() > app.root().getWidth() / 2);
        app.play(List.of("tap Terms", "wait 1000", "tap @FooterBarOkButton", "wait 3000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 27"));
        assertTrue(received, received.contains("key=P2 value=Terms"));
    }
}
