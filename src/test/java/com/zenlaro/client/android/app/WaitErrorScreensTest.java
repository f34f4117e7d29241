package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The wait screen (21) shows a movelet's warning as a dialog: back cancels it, OK goes on; a movelet
 * without screens fails and the error screen (9999) lists the fault until OK ends the app. The menu
 * key does nothing on either.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WaitErrorScreensTest {

    @Test
    public void warningWaitsForTheUserAndAFaultShowsTheErrorScreen() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 30, 31]");
        app.play(List.of("tap Checks (2)", "wait 2000", "tap Remark", "wait 1500", "tap @FooterBarOkButton", "wait 1500", "key menu"));
        assertNotNull(app.find("@OptionDialogLogo"));
        assertNotNull(app.find("Warning"));
        assertNotNull(app.find("No remark entered"));
        assertNotNull(app.find("@ValidationDialogBackButton"));
        app.play(List.of("key back", "wait 1500"));
        assertNull(app.find("Warning"));
        assertNotNull(app.find("Any remarks?"));
        app.play(List.of("tap @FooterBarOkButton", "wait 1500", "tap @ValidationDialogOkButton", "wait 1500"));
        assertNotNull(app.find("Empty"));
        app.play(List.of("tap Empty", "wait 2000", "key menu", "key back", "wait 1000"));
        TextView fault = ScriptHost.first(app.find("@ErrorScreenContentLayout"), TextView.class);
        assertTrue(fault.getText().toString(), fault.getText().toString().contains("evtID=100"));
        app.play(List.of("tap @ErrorScreenOkButton", "wait 1000"));
        assertTrue(app.activity().isFinishing());
    }
}
