package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.host.ScriptHost;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/**
 * A movelet from the main menu: back, validation, answers, finish; the next sync hands its replies
 * to the server and shows the server's message and the deletion of a withdrawn movelet, a later one the
 * server's wait; exit ends the app.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MoveletRunTest {

    @Test
    public void screensRunInOrderAndTheRepliesReachTheServerOnce() throws Exception {
        // the server's data as a copy, so that a message can be added on the way
        Path data = ScriptHost.dataCopy();
        System.setProperty("host.data", data.toString());
        ScriptHost app = ScriptHost.start("register", "sp_participantId=1002L sp_participantSecret=k24");
        System.clearProperty("host.data");
        app.play(List.of("wait 12000", "tap Office (3)", "wait 2000", "tap @ListViewItemText", "wait 1500"));
        assertNotNull(app.find("Who called?"));
        // back from the first screen leaves the movelet for its category; it starts again from there
        app.play(List.of("tap @FooterBarBackButton", "wait 1500"));
        assertNull(app.find("Who called?"));
        app.play(List.of("tap @ListViewItemText", "wait 1500"));
        assertNotNull(app.find("Who called?"));
        // OK without a caller: the screen's validation shows its message and keeps the user there
        app.play(List.of("tap @FooterBarOkButton", "wait 1500"));
        assertNotNull(app.find("Please enter the caller"));
        app.play(List.of("tap @ValidationDialogBackButton", "wait 1500"));
        assertNotNull(app.find("Who called?"));
        answer(app, "Mrs Berger");
        app.play(List.of("tap @FooterBarOkButton", "wait 1500"));
        assertNotNull(app.find("What was agreed?"));
        // back to the first screen, which shows its answer again, then on to the end
        app.play(List.of("tap @FooterBarBackButton", "wait 1500"));
        assertEquals("Mrs Berger", editText(app.root()).getText().toString());
        app.play(List.of("tap @FooterBarOkButton", "wait 1500"));
        answer(app, "Visit on Monday");
        app.play(List.of("tap @FooterBarOkButton", "wait 1500", "tap @FooterBarBackButton", "wait 2000"));
        // the sync from the main menu shows the server's new message and takes away the orders
        // movelet the server withdrew
        Files.writeString(data.resolve("messages.json"), "[{\"id\": 3, \"kind\": 1, \"text\": \"Depot closed on Friday\"}]");
        Path participants = data.resolve("participants.json");
        Files.writeString(participants, Files.readString(participants).replace("\"movelets\": [3, ", "\"movelets\": ["));
        app.play(List.of("tap MAIN_MENU_BUTTON_0", "wait 5000"));
        assertNotNull(app.find("Depot closed on Friday"));
        // the next sync: the server asks the client to wait, and the sync screen counts down
        Files.writeString(data.resolve("messages.json"), "[{\"id\": 4, \"wait\": 3, \"text\": \"Server busy, next try in %num% s\"}]");
        app.play(List.of("tap @FooterBarOkButton", "wait 2000", "tap MAIN_MENU_BUTTON_0", "wait 1500"));
        TextView wait = app.activity().findViewById(R.id.SyncScreenSyncWaitTextView);
        assertTrue(wait.getText().toString(), wait.getText().toString().startsWith("Server busy, next try in "));
        app.play(List.of("wait 6000"));
        assertNotNull(app.find("Synchronization successful."));
        // back in the main menu (survey and call note left in the office), its exit button ends the app
        app.play(List.of("tap @FooterBarOkButton", "wait 1500"));
        assertNotNull(app.find("Office (2)"));
        app.play(List.of("tap MAIN_MENU_BUTTON_3", "wait 1500"));
        assertTrue(app.activity().isFinishing());
        String received = Files.readString(Path.of(System.getProperty("server.received")));
        assertTrue(received, received.contains("key=caller value=Mrs Berger\n  screens 1 -> -1"));
        assertTrue(received, received.contains("key=note value=Visit on Monday"));
        // the second sync had nothing left to send
        assertEquals(received, 1, received.split("reply set: movelet 5,", -1).length - 1);
    }

    /** Scripts join strings into the answers: a customer from master data pool 10, then the server's answer to an online query. */
    @Test
    public void screensShowMasterDataAndTheAnswerOfAnOnlineQuery() throws Exception {
        ScriptHost app = ScriptHost.startWith("[33]");
        app.play(List.of("tap Customers (1)", "wait 2000", "tap Customer lookup", "wait 2000"));
        assertEquals("Nordsee Logistik, Hamburg", editText(app.root()).getText().toString());
        app.play(List.of("tap @FooterBarOkButton", "wait 3000", "tap @FooterBarOkButton", "wait 2000"));
        assertEquals("Foerde Technik, Kiel", editText(app.root()).getText().toString());
    }

    /** Types into the screen's text field as the user does: focus, then text. */
    private static void answer(ScriptHost app, String text) {
        EditText field = editText(app.root());
        field.requestFocus();
        field.setText(text);
    }

    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = editText(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }
}
