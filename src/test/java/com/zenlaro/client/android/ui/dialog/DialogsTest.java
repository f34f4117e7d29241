package com.zenlaro.client.android.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import com.zenlaro.client.android.host.ScriptHost;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The dialogs the options screen and a web page's login open: text input, password, proxy settings, option list, confirmation, user name and password. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DialogsTest {

    private static void type(ScriptHost app, String field, String text) throws Exception {
        app.play(List.of("tap " + field, "type " + text));
    }

    @Test
    public void optionDialogsAndWebLoginTakeTheirInput() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 24]");
        ArrayList<View> found = new ArrayList<>();
        app.root().findViewsWithText(found, "MAIN_MENU_BUTTON_1", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        app.play(List.of("wait 3000", "tap Code page", "wait 1000"));
        type(app, "@OptionScreenTextInputValue", "1252");
        app.play(List.of("tap OK", "wait 1500", "tap Encryption password 1", "wait 1000"));
        type(app, "@OptionScreenPasswordDialogEditText", "secret");
        app.play(List.of("tap OK", "wait 1500", "tap Proxy settings", "wait 1000", "tap Use proxy"));
        type(app, "@OptionScreenProxyDialogProxyValue", "proxy.local");
        type(app, "@OptionScreenProxyDialogPortValue", "3128");
        app.play(List.of("tap OK", "wait 1500", "tap Auto sync", "wait 1000", "tap 30 min", "wait 1500"));
        assertNotNull(app.find("1252"));
        assertNotNull(app.find("Active"));
        assertNotNull(app.find("30 min"));
        app.play(List.of("tap Proxy settings", "wait 1000"));
        assertNotNull(app.find("proxy.local"));
        assertNotNull(app.find("3128"));
        app.play(List.of("tap OK", "wait 1000", "tap Reset", "wait 1000"));
        assertNotNull(app.find("Reset the client?"));
        app.play(List.of("tap Cancel", "wait 1000", "key back", "wait 2000", "tap Extranet (1)", "wait 2000", "tap @ListViewItemText", "wait 3000"));
        WebView web = ScriptHost.first(app.activity().getWindow().getDecorView(), WebView.class);
        String[] given = new String[2];
        shadowOf(web).getWebViewClient().onReceivedHttpAuthRequest(web, new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }
        }, "localhost", "Parts");
        app.play(List.of("wait 500"));
        type(app, "@UsernamePasswordDialogUsernameValue", "anna");
        type(app, "@UsernamePasswordDialogPasswordValue", "pw1");
        app.play(List.of("tap @UsernamePasswordDialogOkButton", "wait 500"));
        assertEquals("anna", given[0]);
        assertEquals("pw1", given[1]);
    }
}
