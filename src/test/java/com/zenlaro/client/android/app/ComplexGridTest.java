package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** Questions that share a qualifier show together: on a wide screen as the complex grid (screen 10). */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "xlarge-land")
public class ComplexGridTest {

    @Test
    public void gridLaysOutTheGroupedQuestions() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Planning (2)", "wait 3000", "tap Visit report", "wait 3000"));
        assertNotNull(app.find("Who visited?, Outcome of the visit"));
        assertNotNull(app.find("Name"));
        assertNotNull(app.find("Outcome"));
    }
}
