package com.zenlaro.client.android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ShapeDrawable;
import android.view.View;
import android.view.ViewGroup;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.host.ScriptHost;
import com.zenlaro.client.android.ui.calendar3.DayCellView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

/** The calendar screen (8): the month the screen asks for, a picked day's appointments, the next month, the day view; the switch-view button goes month, day, week, month; OK sends the picked day with the next sync. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class CalendarScreenTest {

    @Test
    public void monthShowsAPickedDaysAppointmentsAndSwitchesToTheDay() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Planning (2)", "wait 3000", "tap Service (1)", "wait 3000", "tap Service planning", "wait 3000"));
        assertNotNull(app.find("March 2027"));
        List<View> days = new ArrayList<>();
        collectDays(app.root(), days);
        View day = days.get(10); // 2027-03-10: the month starts on Monday, the grid on Sunday
        app.touch(day, day.getWidth() / 2f, day.getHeight() / 2f, day.getWidth() / 2f, day.getHeight() / 2f);
        app.play(List.of("wait 1000"));
        assertNotNull(app.find("Service Nordsee Logistik"));
        assertEquals(0xffffaa00, ((ShapeDrawable) day.getBackground().getCurrent()).getPaint().getColor()); // the picked day is filled with the grid colour, not its number's grey
        app.play(List.of("tap @CalendarDateSelectionNext", "wait 1000"));
        assertNotNull(app.find("April 2027"));
        MainMenuTest.shownIconButton(app.root().findViewById(R.id.MoveletScreenHeaderBar)).performClick(); // switch view
        app.play(List.of("wait 2000"));
        assertNotNull(app.find("Thursday, April 1, 2027")); // the day view
        app.play(List.of("tap @FooterBarOkButton", "wait 3000", "key back", "wait 2000"));
        String received = app.syncReceived();
        assertTrue(received, received.contains("reply set: movelet 14"));
        assertTrue(received, received.contains("answer 5: key=date value=2027-04-01")); // the picked day
    }

    @Test
    public void switchViewGoesMonthDayWeekAndRound() throws Exception {
        ScriptHost app = ScriptHost.startRegistered();
        app.play(List.of("tap Planning (2)", "wait 3000", "tap Service (1)", "wait 3000", "tap Service planning", "wait 3000"));
        for (String shown : List.of("Monday, March 1, 2027", "CW 10, March 1, 2027", "March 2027")) { // day, week, month
            MainMenuTest.shownIconButton(app.root().findViewById(R.id.MoveletScreenHeaderBar)).performClick();
            app.play(List.of("wait 2000"));
            assertNotNull(shown, app.find(shown));
        }
    }

    private static void collectDays(View v, List<View> days) {
        if (v instanceof DayCellView) {
            days.add(v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectDays(((ViewGroup) v).getChildAt(i), days);
            }
        }
    }
}
