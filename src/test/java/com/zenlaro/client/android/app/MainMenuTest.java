package com.zenlaro.client.android.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconType;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The main menu: switched to a grid, an opened category lists its movelets by name, and tapping one starts it; the tool bar's exit ends the app. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MainMenuTest {

    @Test
    public void gridOpensACategoryWhoseMoveletStarts() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        assertNotNull(app.find("Office (1)"));
        shownIconButton(app.root().findViewById(R.id.MainMenuCategoryTitleBar)).performClick(); // switch view
        app.play(List.of("wait 2000"));
        assertNull(app.find("Office (1)"));
        assertNotNull(app.find("Office"));
        app.play(List.of("tap Field service", "wait 3000"));
        assertNotNull(app.find("Machine inspection"));
        app.play(List.of("tap Delivery", "wait 3000"));
        assertNull(app.find("Machine inspection"));
        assertNotNull(app.find("Deliver the goods and have the receipt signed."));
    }

    @Test
    public void toolBarShowsItsFourIconsAndExitEndsTheApp() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        for (int i = 0; i < 4; i++) { // sync, options, info, exit: icons without text
            assertTrue(app.find("MAIN_MENU_BUTTON_" + i).getWidth() > 0);
        }
        app.play(List.of("tap MAIN_MENU_BUTTON_3", "wait 2000"));
        assertTrue(app.activity().isFinishing());
    }

    static View shownIconButton(View v) {
        if (v instanceof IconButton && ((IconButton) v).getType() != IconType.NONE && v.getVisibility() == View.VISIBLE) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View b = shownIconButton(((ViewGroup) v).getChildAt(i));
            if (b != null) {
                return b;
            }
        }
        return null;
    }
}
