package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;
import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.commons.listener.SelectionType;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/** A finished movelet's answers (menu, list tile menu, scaled image, single choice narrowed by a search, checklist, typed code on a scan screen, signature, text) reach the server with the next sync. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReplyUploadTest {

    @Test
    public void menuChoiceChecklistSignatureAndTextReachTheServer() throws Exception {
        ScriptHost app = ScriptHost.start("register", "sp_participantId=1002L sp_participantSecret=k24");
        app.play(List.of("wait 12000", "tap Forms (1)", "wait 2000"));
        DeliveryTest.nth(app.root(), "ListItem", new int[] {0}).performClick();
        app.play(List.of("wait 2000", "tap Repair", "wait 2000"));
        assertNotNull(app.find("Pick a tile"));
        app.play(List.of("tap Tile two", "wait 2000"));
        assertNotNull(app.find("Scaled image"));
        app.play(List.of("tap OK", "wait 2000", "tap SearchBar", "type comb", "wait 1000"));
        assertNull(app.find("Tractor")); // the search leaves Combine alone of the five machines
        app.play(List.of("tap Combine", "tap OK", "wait 2000"));
        // Combine's next screen, the checklist (the first machine, Tractor, skips it); its rows show their text beside the box
        assertTrue(ScriptHost.first(app.root(), SelectionItem.class).getSelectionItemTextView().getWidth() > 0);
        app.play(List.of("tap Oil", "tap Filter", "tap OK", "wait 2000"));
        // the part's code scanner (22), the code typed into its field
        ScriptHost.first(ScriptHost.first(app.root(), BarcodeCaptureView.class), EditText.class).requestFocus();
        app.play(List.of("type P-4711", "tap OK", "wait 2000"));
        DeliveryTest.sign(app);
        app.play(List.of("tap OK", "wait 2000"));
        assertNotNull(app.find("What was done?"));
        DeliveryTest.byClass(app.root(), EditText.class).requestFocus();
        app.play(List.of("type Oil changed", "tap OK", "wait 3000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 20"));
        assertTrue(received, received.contains("answer 2: key=repair value=Repair"));
        assertTrue(received, received.contains("answer 2: key=t2 value=Tile two"));
        assertTrue(received, received.contains("answer 1: key=s1"));
        assertTrue(received, received.contains("answer 2: key=combine value=Combine"));
        assertTrue(received, received.contains("answer 1: key=oil value=Oil"));
        assertTrue(received, received.contains("answer 2: key=filter value=Filter"));
        assertTrue(received, received.contains("answer 1: key=part value=P-4711"));
        assertTrue(received, received.matches("(?s).*answer 1: key=sig value=\\d+\\.png.*"));
        assertTrue(received, received.contains("answer 1: key=report value=Oil changed"));
    }

    @Test
    public void aLabelClearedAndGivenAgainShowsAgain() {
        SelectionItem item = new SelectionItem(RuntimeEnvironment.getApplication(), SelectionType.MULTI, 0, "Oil", false,
                null, null, 0, true, null, null);
        item.addLabel("5 l", (byte) 0, Color2.BLACK);
        item.updateLabel("", (byte) 0, Color2.BLACK);
        assertEquals(1, item.getChildCount()); // the row alone
        item.updateLabel("6 l", (byte) 0, Color2.BLACK);
        assertEquals(2, item.getChildCount());
        assertEquals("6 l", ((TextView) item.getChildAt(1)).getText().toString());
    }
}
