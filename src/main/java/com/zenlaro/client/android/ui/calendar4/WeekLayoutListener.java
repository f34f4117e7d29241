/*
 * Builds the seven selectable day buttons once the time grid has been laid out, because their
 * height comes from the grid's measured height. Each button gets a state drawable, a width
 * matching the day labels, and today's outline where it applies. All the buttons'
 * DayClickListeners share one list of the week's dates. The listener also records today's column
 * in todayIndex, which DayClickListener later reads.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.format.DateUtils;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.Date;
import java.util.List;

final class WeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CalendarView2 calendarView;
    /**
     * The grid's xOffset as passed by CalendarView2, used as the first button's left margin.
     */
    final int padding;

    WeekLayoutListener(CalendarView2 calendarView, int padding) {
        this.calendarView = calendarView;
        this.padding = padding;
    }

    @Override
    public final void onGlobalLayout() {
        final ViewTreeObserver obs = this.calendarView.grid.getViewTreeObserver();
        // Unregistered at once so the buttons are added only once; otherwise every later layout
        // pass would append seven more.
        ViewUtils.removeOnGlobalLayoutListener(obs, this);
        final List<Date> weekDates = CalendarView2.getWeekDates(this.calendarView.calendar);
        this.calendarView.todayIndex = -1;
        for (int i = 0; i < 7; i++) {
            Date d = weekDates.get(i);
            boolean isToday = DateUtils.isToday(d.getTime());
            if (isToday) {
                this.calendarView.todayIndex = i;
            }
            ZenlaroCompoundButton dayButton = new ZenlaroCompoundButton(this.calendarView.getContext());
            ColorScheme cs = this.calendarView.viewConfig;
            StateListDrawable states = new StateListDrawable();
            int backgroundColor = isToday ? cs.getTodayColor() : cs.getDefaultColor();
            ShapeDrawable defaultBackground = isToday ? ViewStyler.createRoundedOutline(backgroundColor, 1) : ViewStyler.createRoundedOutline(0, 0);
            // The border color's RGB with alpha forced to 0x40, roughly a quarter opacity.
            int pressedColor = 0x40000000 | (cs.getBorderColor() & 0xffffff);
            ShapeDrawable pressedBackground = ViewStyler.createRoundedShapeWithStroke(pressedColor, backgroundColor, 1);
            states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
            states.addState(new int[]{android.R.attr.state_selected}, pressedBackground);
            // StateListDrawable uses the first matching entry, so the empty catch-all state must
            // come last or it would hide the pressed and selected states.
            states.addState(new int[]{}, defaultBackground);
            ViewUtils.setBackground(dayButton, states);
            dayButton.setTag(Integer.valueOf(i));
            // Uses the same formula as the label width in addDayLabels, so the buttons sit under
            // their labels. For example, width 1080, offset 120 and padding 12 give 133 px after
            // integer division.
            this.calendarView.cellWidth = (this.calendarView.width - this.padding - this.calendarView.padding * 2) / 7;
            // Each button spans the grid's height minus the top margin.
            int h = this.calendarView.grid.getHeight() - this.calendarView.padding;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) this.calendarView.cellWidth, h);
            if (i == 0) {
                layoutParams.setMargins(this.padding, this.calendarView.padding, 0, 0);
            } else {
                layoutParams.setMargins(0, this.calendarView.padding, 0, 0);
            }
            dayButton.setLayoutParams(layoutParams);
            // Preselects the column of the current weekday, which is 1-based, hence the minus one.
            if (i == this.calendarView.weekday - 1) {
                dayButton.setSelected(true);
            }
            dayButton.setOnClickListener(new DayClickListener(this, dayButton, weekDates));
            this.calendarView.dayButtonRow.addView(dayButton);
        }
    }
}
