package com.zenlaro.client.android.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.iconbutton.IconButton;
import com.zenlaro.client.android.ui.commons.listener.SelectionItem;
import com.zenlaro.client.android.ui.table.SelectableTableRow;
import com.zenlaro.client.android.ui.table.TableColumnHeader;
import com.zenlaro.client.android.ui.table.widget.TableTextButton;
import com.zenlaro.client.android.ui.textitem.widget.DateTimeEditText;
import com.zenlaro.client.android.ui.textitem.widget.SelectionEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemEditText;
import com.zenlaro.client.android.ui.textitem.widget.TextItemRow;
import com.zenlaro.client.android.ui.textitem.widget.TextItemSelector;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** The record form of a table screen (movelet 23): every field kind edited, a bad value refused, the record uploaded. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
// A tall window, as in TableScreenTest (the header's switch-view icon size).
@Config(qualifiers = "h1600dp")
public class RecordFormTest {

    static View get(ScriptHost app, Class<?> type, int n) {
        return TableScreenTest.all(app, type).get(n);
    }

    static long shown(ScriptHost app, Class<?> type) {
        return TableScreenTest.all(app, type).stream().filter(View::isShown).count();
    }

    static void edit(ScriptHost app, EditText field, String... typed) throws Exception {
        field.requestFocus();
        field.setText("");
        for (String t : typed) app.play(List.of("type " + t));
    }

    /** Opens the field's picker; its dialog. */
    static Dialog pick(ScriptHost app, View field) throws Exception {
        field.performClick();
        app.play(List.of("wait 500"));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void editEveryFieldKindRefuseBadValueAndUpload() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 23]");
        app.play(List.of("tap Records (1)", "wait 2000", "tap Machine record", "wait 3000"));
        // The table options dialog, which the action button opens, hides the column headers.
        assertEquals(8, shown(app, TableColumnHeader.class));
        app.play(List.of("tap @FooterBarActionButton", "wait 500"));
        ScriptHost.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), SelectionItem.class).performClick();
        app.play(List.of("tap @TableOptionsOKButton", "wait 1000"));
        assertEquals(0, shown(app, TableColumnHeader.class));
        // The rebuilt rows show no value info label, which none of the cells has.
        assertEquals(0, shown(app, TableTextButton.class));

        get(app, SelectableTableRow.class, 0).performClick();
        app.play(List.of("wait 1000"));
        ScriptHost.first(app.root(), IconButton.class).performClick();
        app.play(List.of("wait 1000"));
        edit(app, (EditText) get(app, TextItemEditText.class, 0), "Harvester");
        EditText hours = (EditText) get(app, TextItemEditText.class, 1);
        edit(app, hours, "13", "x", "5");
        assertEquals("135", hours.getText().toString());
        Dialog d = pick(app, get(app, DateTimeEditText.class, 0));
        ScriptHost.first(d.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 2, 14);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.play(List.of("wait 500"));
        d = pick(app, get(app, DateTimeEditText.class, 1));
        TimePicker time = ScriptHost.first(d.getWindow().getDecorView(), TimePicker.class);
        time.setHour(9);
        time.setMinute(30);
        ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.play(List.of("wait 500"));
        ((TextItemRow) get(app, TextItemRow.class, 0)).getChildAt(2).performClick();
        // A stepper value above its maximum keeps the form open; the field holds the code's message.
        TextItemEditText tyres = ((TextItemRow) get(app, TextItemRow.class, 1)).getStepperEditText();
        edit(app, tyres, "9");
        app.play(List.of("tap OK", "wait 1000"));
        assertEquals("Please enter a value from 1 to 6.", tyres.errorText);
        assertTrue(tyres.hasFocus());
        edit(app, tyres, "5");
        get(app, SelectionEditText.class, 0).performClick();
        app.play(List.of("wait 500", "tap Stopped", "wait 500"));
        ScriptHost.first(get(app, TextItemSelector.class, 0), ZenlaroCompoundButton.class).performClick();
        app.play(List.of("wait 500", "tap OK", "wait 3000"));

        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 23"));
        for (String a : new String[] {"1: key=M1 value=Harvester", "2: key=M1 value=135", "3: key=M1 value=2026-03-14",
                "4: key=M1 value=09:30:", "5: key=M1 value=6", "6: key=M1 value=5", "7: key=M1 value=stop", "8: key=M1 value=X"}) {
            assertTrue(received, received.contains("answer " + a));
        }
    }

    @Test
    public void stepperTextThatIsNoNumberKeepsTableOpen() throws Exception {
        ScriptHost app = ScriptHost.startWith("[1, 2, 3, 14, 15, 23]");
        app.play(List.of("tap Records (1)", "wait 2000", "tap Machine record", "wait 3000"));
        get(app, SelectableTableRow.class, 0).performClick();
        app.play(List.of("wait 1000"));
        ScriptHost.first(app.root(), IconButton.class).performClick();
        app.play(List.of("wait 1000"));
        edit(app, ((TextItemRow) get(app, TextItemRow.class, 1)).getStepperEditText(), "4.5");
        // Back in the table, OK keeps the screen open on the stepper's bad value.
        ScriptHost.first(app.root(), IconButton.class).performClick();
        app.play(List.of("wait 1000", "tap OK", "wait 3000"));
        assertEquals(1, TableScreenTest.all(app, TableScreenView.class).size());
    }
}
