/*
 * Passes touches on the time grid down to the day buttons that lie beneath it. Each event's raw
 * screen point is tested against every button's on-screen rectangle; the button that is hit is
 * clicked and the rest are deselected.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.view.MotionEvent;
import android.view.View;

final class CalendarTouchListener implements View.OnTouchListener {
    final CalendarView2 calendarView;

    CalendarTouchListener(CalendarView2 calendarView) {
        this.calendarView = calendarView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        for (int i = 0; i < this.calendarView.dayButtonRow.getChildCount(); i++) {
            View v = calendarView.dayButtonRow.getChildAt(i);
            // The drawing rect is in the button's own coordinates, so offsetting it by the
            // button's screen location puts it in the same space as getRawX/getRawY. The view's
            // shared hitRect and location are reused for each event.
            v.getDrawingRect(calendarView.hitRect);
            v.getLocationOnScreen(calendarView.location);
            calendarView.hitRect.offset(calendarView.location[0], calendarView.location[1]);
            if (calendarView.hitRect.contains((int) motionEvent.getRawX(), (int) motionEvent.getRawY())) {
                this.calendarView.dayButtonRow.getChildAt(i).performClick();
            } else {
                this.calendarView.dayButtonRow.getChildAt(i).setSelected(false);
            }
        }
        // This runs for every motion event, not only a release. Returning false lets the grid
        // still receive the touch.
        return false;
    }
}
