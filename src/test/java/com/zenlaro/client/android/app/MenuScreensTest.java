package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import com.zenlaro.client.android.host.ScriptHost;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * The main menu's items open the info, options and sync screens; back returns to the main menu, where
 * it does nothing, and on a running sync ends the server's countdown. The menu key does nothing on any
 * of them. A proxy set in the options carries the next sync.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MenuScreensTest {

    /**
     * Taps the main menu's tool bar item (0 sync, 1 options, 2 info, 3 exit), an icon without text,
     * then presses the menu key on the screen it opens.
     */
    private static void item(ScriptHost app, int index) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        app.root().findViewsWithText(found, "MAIN_MENU_BUTTON_" + index, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        app.play(List.of("wait 3000", "key menu", "wait 1000"));
    }

    @Test
    public void infoOptionsAndSyncScreensOpenFromTheMainMenu() throws Exception {
        Path data = ScriptHost.dataCopy();
        System.setProperty("host.data", data.toString());
        ScriptHost app = ScriptHost.startRegistered();
        System.clearProperty("host.data");
        app.play(List.of("key menu", "key back", "wait 1000"));
        item(app, 2);
        assertNotNull(app.find("@InfoScreenHeaderBar"));
        assertNotNull(app.find("Participant ID"));
        assertNotNull(app.find("@InfoScreenFooterBar"));
        app.play(List.of("key back", "wait 2000"));
        assertNotNull(app.find("Office (1)"));
        item(app, 1);
        assertNotNull(app.find("@OptionScreenHeaderBar"));
        assertNotNull(app.find("Proxy settings"));
        assertNotNull(app.find("@OptionScreenFooterBar"));
        app.play(List.of("key back", "wait 2000"));
        assertNotNull(app.find("Office (1)"));
        Files.writeString(data.resolve("messages.json"), "[{\"id\": 4, \"wait\": 30, \"text\": \"Next try in %num% s\"}]");
        item(app, 0);
        assertNotNull(app.find("@SyncScreenHeaderBar"));
        assertNotNull(app.find("@SyncScreenSyncWaitTextView"));
        app.play(List.of("key back", "wait 3000"));
        assertNotNull(app.find("Synchronization successful."));
        app.play(List.of("key back", "wait 2000"));
        assertNotNull(app.find("Office (1)"));
    }

    @Test
    public void proxySetInTheOptionsCarriesTheNextSync() throws Exception {
        try (ServerSocket proxy = new ServerSocket(0)) {
            ScriptHost app = ScriptHost.startRegistered();
            item(app, 1);
            assertTrue(app.find("Auto sync").getGlobalVisibleRect(new Rect())); // the list shows under the header
            View item = app.find("Proxy settings");
            item.requestRectangleOnScreen(new Rect(0, 0, item.getWidth(), item.getHeight()), true);
            app.play(List.of("wait 500"));
            assertTrue(item.getGlobalVisibleRect(new Rect())); // the list scrolls to it
            app.play(List.of("tap Proxy settings", "wait 1000", "tap Use proxy"));
            ((EditText) app.find("@OptionScreenProxyDialogProxyValue")).setText("localhost");
            ((EditText) app.find("@OptionScreenProxyDialogPortValue")).setText("" + proxy.getLocalPort());
            app.play(List.of("tap OK", "wait 1000", "key back", "wait 2000", "tap MAIN_MENU_BUTTON_0", "wait 3000"));
            proxy.setSoTimeout(10000);
            try (Socket s = proxy.accept()) {
                String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                assertTrue(line, line.matches("POST http://.*/sync.*"));
            }
        }
    }
}
