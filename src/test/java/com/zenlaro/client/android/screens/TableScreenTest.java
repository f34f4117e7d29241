package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.table.widget.input.SearchEditText;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The orders movelet's customer table: sort both ways, filter, inline edit, row selection, row detail with previous/next row, upload. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class TableScreenTest {

    static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v) && !(v instanceof SearchEditText)) out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    static List<View> all(ScriptHost app, Class<?> type) {
        List<View> out = new ArrayList<>();
        collect(app.root(), type, out);
        return out;
    }

    /** The texts of the shown cells, row by row. */
    static String cells(ScriptHost app) {
        List<String> out = new ArrayList<>();
        for (View v : all(app, EditText.class)) out.add(((EditText) v).getText().toString());
        return String.join("|", out);
    }

    @Test
    public void sortFilterEditSelectBrowseAndUpload() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Office (1)", "wait 2000"));
        DeliveryTest.nth(app.root(), "ListItem", new int[] {0}).performClick();
        app.play(List.of("wait 2000", "tap Customer list", "wait 3000"));
        assertEquals("Nordsee Logistik|Hamburg|Elbe Agrar|Hamburg", cells(app));
        app.play(List.of("tap Name", "wait 1000"));
        assertEquals("Nordsee Logistik|Hamburg|Elbe Agrar|Hamburg", cells(app));
        app.play(List.of("tap Name", "wait 1000"));
        assertEquals("Elbe Agrar|Hamburg|Nordsee Logistik|Hamburg", cells(app));
        EditText search = (EditText) DeliveryTest.byClass(app.root(), SearchEditText.class);
        search.requestFocus();
        app.play(List.of("type Elb", "wait 1000"));
        assertEquals("Elbe Agrar|Hamburg", cells(app));
        search.setText("");
        app.play(List.of("wait 1000"));

        EditText city = (EditText) all(app, EditText.class).get(3);
        city.requestFocus();
        city.setText("");
        app.play(List.of("type Kiel", "wait 1000"));
        all(app, SelectableTableRow.class).get(0).performClick();
        app.play(List.of("wait 1000"));
        ScriptHost.first(app.root(), IconButton.class).performClick();
        app.play(List.of("wait 1000"));
        assertEquals("Elbe Agrar|Hamburg", cells(app));
        app.play(List.of("tap Next row", "wait 1000"));
        assertEquals("Nordsee Logistik|Kiel", cells(app));
        app.play(List.of("tap Previous row", "wait 1000"));
        assertEquals("Elbe Agrar|Hamburg", cells(app));

        app.play(List.of("tap OK", "wait 3000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 3"));
        assertTrue(received, received.contains("answer 1: key=C101 value=\n"));
        assertTrue(received, received.contains("answer 2: key=C100 value=Kiel"));
    }
}
