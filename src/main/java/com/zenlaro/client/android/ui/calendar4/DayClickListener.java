/*
 * Handles a tap on one day button of the week row. It marks that button and its matching day label
 * as selected, restores today's outline on today's label, and, if the tapped date is enabled,
 * moves the view's selection to it. Buttons, labels and dates are paired by index, so all three
 * must hold the seven days in the same Sunday-first order. Unlike week navigation, an enabled pick
 * updates fields and the header text in place without rebuilding any views.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.TextView;

import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

final class DayClickListener implements View.OnClickListener {
    final WeekLayoutListener weekListener;
    final ZenlaroCompoundButton dayButton;
    /**
     * The seven-date list built once by WeekLayoutListener for the whole row; every button's
     * listener holds this same list.
     */
    final List dates;

    DayClickListener(WeekLayoutListener weekListener, ZenlaroCompoundButton dayButton, List dates) {
        this.weekListener = weekListener;
        this.dayButton = dayButton;
        this.dates = dates;
    }

    @Override
    public final void onClick(View view) {
        CalendarView2 calendarView = this.weekListener.calendarView;
        for (int j = 0; j < calendarView.dayButtonRow.getChildCount(); j++) {
            calendarView.dayButtonRow.getChildAt(j).setSelected(false);
        }
        this.dayButton.setSelected(true);
        for (int j = 0; j < calendarView.dayLabelRow.getChildCount(); j++) {
            TextView tv = (TextView) calendarView.dayLabelRow.getChildAt(j);
            tv.setTextColor(calendarView.textColor);
            // A todayIndex of -1 means today is not in this week, so every label just loses its
            // highlight.
            if (calendarView.todayIndex < 0) {
                calendarView.dayLabelRow.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
            } else if (calendarView.todayIndex == j) {
                ShapeDrawable o = ViewStyler.createRoundedOutline(calendarView.todayColor, 1);
                ViewUtils.setBackground(calendarView.dayLabelRow.getChildAt(j), o);
                ((TextView) calendarView.dayLabelRow.getChildAt(j)).setTextColor(calendarView.todayColor);
            } else {
                calendarView.dayLabelRow.getChildAt(j).setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // The button's position (0 to 6) picks both the label and the date; for example, a tap on
        // the fourth button selects Wednesday.
        int index = calendarView.dayButtonRow.indexOfChild(this.dayButton);
        View reference = calendarView.dayLabelRow.getChildAt(index);
        reference.setBackgroundColor(calendarView.selectedBackgroundColor);
        ((TextView) reference).setTextColor(calendarView.selectedTextColor);
        Date d = (Date) this.dates.get(index);
        // A disabled date keeps the visual selection but leaves the calendar state unchanged and
        // only reports text through the listener.
        if (calendarView.isDateDisabled(d)) {
            String text = calendarView.monthFormat.format(d);
            calendarView.calendarListener.onTextChanged(text);
        } else {
            calendarView.calendar.setTime(d);
            calendarView.monthHelper = new MonthDisplayHelper(calendarView.calendar.get(Calendar.YEAR), calendarView.calendar.get(Calendar.MONTH), 2);
            calendarView.selectedDay = calendarView.calendar.get(Calendar.DAY_OF_MONTH);
            calendarView.calendarListener.onCancelled();
            // weekday is 1-based like Calendar.DAY_OF_WEEK, hence index + 1.
            calendarView.weekday = index + 1;
            int weekOfYear = calendarView.calendar.get(Calendar.WEEK_OF_YEAR);
            String weekOfYearStr = calendarView.weekLabel + " " + weekOfYear + ", " + SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, calendarView.locale4).format(d);
            calendarView.pickerView.setDateText(d, weekOfYearStr);
        }
    }
}
