package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;

import com.zenlaro.client.android.host.ScriptHost;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** On a wide landscape screen the main menu has a side bar: its groups open with their categories, its button closes it. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "xlarge-land")
public class SidebarTest {

    @Test
    public void sidebarOpensGroupsAndCategoriesAndCloses() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        assertNotNull(app.find("Office (1)"));
        assertNull(app.find("Service (1)"));
        app.play(List.of("tap Planning (2)", "wait 3000", "tap Field service (2)", "wait 3000"));
        assertNotNull(app.find("Delivery"));
        assertNotNull(app.find("Service (1)")); // the side bar's opened group
        assertNotNull(app.find("Office (1)"));
        app.play(List.of("tap @SideBarTitleBarButton", "wait 1000"));
        assertNull(app.find("Office (1)"));
        assertNotNull(app.find("Delivery"));
    }
}
