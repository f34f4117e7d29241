/*
 * Shows one week at a time: a date picker header with the week number and long date, a row of
 * weekday labels, and a time grid laid over a row of day buttons, all inside nested scroll
 * containers. showDate is the single rebuild path. It resets calendar, monthHelper, selectedDay
 * and weekday from a date and recreates every child view, and the constructor, week navigation and
 * the picker callback all end in it. Day buttons are created later by WeekLayoutListener, once the
 * grid has a height. Taps and D-pad keys reach them through helper listeners, which read and write
 * this view's package-private fields directly.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ShapeDrawable;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.movelet.screen.model.CalendarModel;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.calendar.CalendarActionListener;
import com.zenlaro.client.android.ui.calendar.CalendarFactory;
import com.zenlaro.client.android.ui.calendar.CalendarViewBase;
import com.zenlaro.client.android.ui.calendar.DatePickerView;
import com.zenlaro.client.android.ui.calendar.DateSelectionListener;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.calendar2.HorizontalScrollHost;
import com.zenlaro.client.android.ui.calendar2.InterceptingScrollView;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Week calendar view: a header with the selected week, a row of day labels and a row of
 * selectable day buttons laid over the time grid.
 */
public final class CalendarView2 extends CalendarViewBase implements DateSelectionListener, IntPickListener {

    private final int visibleWeeks;
    /**
     * Time grid for the current week; it is replaced on every showDate.
     */
    CalendarView grid;
    /**
     * Holds the selected date. getWeekDates moves it during the call but puts it back before
     * returning.
     */
    Calendar calendar;
    private CalendarModel settings;
    private boolean interactive;
    private byte mode;
    int textColor;
    int todayColor;
    int selectedBackgroundColor;
    int selectedTextColor;
    /**
     * The selected day as Calendar.DAY_OF_WEEK, from 1 = Sunday to 7 = Saturday; its column index
     * is weekday - 1.
     */
    int weekday;
    /**
     * Passed to TextView.setTextSize(float), which takes scaled pixels (sp).
     */
    private final float textSize;
    float cellWidth;
    private InterceptingScrollView scrollContainer;
    /**
     * Spacing in pixels, converted from 6 dp at construction.
     */
    int padding;
    /**
     * Holds seven labels, one per day from Sunday. Child indices line up with dayButtonRow.
     */
    LinearLayout dayLabelRow;
    /**
     * Holds seven buttons added by WeekLayoutListener, in the same order as dayLabelRow.
     */
    LinearLayout dayButtonRow;
    String weekLabel;
    private List<Integer> dayNumbers;
    private String[] shortWeekdays;
    /**
     * This rect and the location array are scratch objects that CalendarTouchListener reuses for
     * each hit test.
     */
    Rect hitRect;
    int[] location;
    Locale locale4;
    /**
     * Column of today within the shown week, or -1 when today falls outside it; WeekLayoutListener
     * sets it.
     */
    int todayIndex;
    /**
     * Horizontal size in pixels, taken from size.horizontal. Label and button widths are derived
     * from it.
     */
    int width;
    /**
     * Day of month of the selection, combined with monthHelper's year and month when the selected
     * date is read back.
     */
    int selectedDay;

    public CalendarView2(Context context, CalendarModel settings, IntPair size, int height, DisplayMetrics metrics,
            Date date, CalendarActionListener actionListener, byte mode, boolean interactive) {
        super(context, settings.getColorScheme(), height, metrics, actionListener, settings.getDefaultSize(),
                interactive, mode);
        this.visibleWeeks = 6;
        this.textSize = 10.0F;
        this.todayIndex = -1;
        this.hitRect = new Rect();
        this.location = new int[2];
        this.settings = settings;
        this.interactive = interactive;
        setOrientation(LinearLayout.VERTICAL);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The picker must exist before showDate runs, since showDate sets its header text and adds
        // it as the first child.
        this.pickerView = new DatePickerView(getContext(), this.primaryColor, settings.getColorScheme(),
                settings.getValueProvider(), settings.getFillPaint(), settings.getStrokePaint(), settings.getBorderColor(),
                com.jzxiang.pickerview.c.a_2.WEEK_YEAR, this.settings.getTitle());
        this.pickerView.setDateSelectionListener(this);
        this.width = size.horizontal;
        this.mode = mode;
        this.locale4 = Locale.getDefault();
        // Keeps the configured RGB and forces alpha to 0x70 (112 of 255), making the highlight
        // semi-transparent.
        this.selectedBackgroundColor = this.viewConfig.getSelectedBackgroundColor() & 0xffffff | 0x70000000;
        this.selectedTextColor = this.viewConfig.getSelectedTextColor();
        this.textColor = this.viewConfig.getTextColor();
        this.todayColor = this.viewConfig.getTodayColor();
        // After the shift below, shortWeekdays[0] is Sunday's short name, which matches the
        // Sunday-first order of getWeekDates.
        String[] weekdayNames = new DateFormatSymbols(this.locale4).getShortWeekdays();
        this.shortWeekdays = new String[7];
        // DateFormatSymbols keeps an empty entry at index 0
        System.arraycopy(weekdayNames, 1, this.shortWeekdays, 0, this.shortWeekdays.length);
        // 6 dp in pixels; for example, 12 px at density 2.0.
        this.padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6.0F, this.displayMetrics);
        // Comes last because showDate needs the colors, locale, weekday names and padding set
        // above.
        showDate(date);
    }

    /**
     * Reads only the drawable's dimensions (inJustDecodeBounds leaves the pixels undecoded) and
     * returns its height in pixels.
     */
    private int getWidthOfNextPreviousButtons() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), com.zenlaro.client.android.app.johndeere.R.drawable.dialog_conf,
                options);
        return options.outHeight;
    }

    /**
     * Delegates to the current grid, which exists once showDate has run, as it does in the
     * constructor.
     */
    public final int getCurrentTimeYOffset() {
        return this.grid.getCurrentTimeYOffset();
    }

    /**
     * Returns the seven dates from Sunday through Saturday of the calendar's week, keeping its
     * time of day, whatever the locale's first day of week. Stepping back DAY_OF_WEEK days lands
     * on the previous Saturday, seven single steps walk Sunday to Saturday, and the final add
     * undoes the net move. For a Wednesday (4) it goes back 4, forward 7, then back 3, leaving the
     * calendar where it started.
     */
    static List<Date> getWeekDates(Calendar calendar) {
        List<Date> ret = new ArrayList<Date>();

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        calendar.add(Calendar.DATE, -dayOfWeek);
        for (int i = 0; i < 7; i++) {
            calendar.add(Calendar.DATE, 1);
            // getTime returns a new Date on each call, so each entry is its own snapshot.
            ret.add(calendar.getTime());
        }
        calendar.add(Calendar.DATE, dayOfWeek - 7);

        return ret;
    }

    /**
     * Rebuilds the whole view around date. Every existing child, including the old grid and both
     * old rows, is removed first.
     */
    private void showDate(Date date) {
        removeAllViews();
        this.calendar = Calendar.getInstance(TimeZone.getDefault(), locale4);
        this.calendar.setTime(date);
        // Month helper for the date's month, with weeks starting on Monday (2 is Calendar.MONDAY).
        // getCurrentlySelectedDate reads its year and month.
        this.monthHelper = new MonthDisplayHelper(this.calendar.get(Calendar.YEAR), this.calendar.get(Calendar.MONTH), 2);
        this.selectedDay = this.calendar.get(Calendar.DAY_OF_MONTH);
        this.weekday = this.calendar.get(Calendar.DAY_OF_WEEK);
        int weekOfYear = this.calendar.get(Calendar.WEEK_OF_YEAR);
        // The week label text comes from the value codec under this key. DayClickListener reuses
        // the field for its own header text.
        weekLabel = this.valueCodec.decrypt("calendar-calendarweek");
        String weekOfYearStr = weekLabel + " " + weekOfYear + ", " + SimpleDateFormat.getDateInstance(SimpleDateFormat.LONG, locale4).format(date);
        List<Date> dates = getWeekDates(this.calendar);
        this.pickerView.setDateText(date, weekOfYearStr);
        this.addView(pickerView);
        this.getWidthOfNextPreviousButtons();

        // Tells the grid whether today falls within the shown week.
        final boolean isInThisWeek = containsToday(dates);

        grid = new CalendarView(this.getContext(), this.displayMetrics, this.width, this, this.viewConfig, isInThisWeek, padding, this.settings.getCache(), dates);
        // The grid sits on top of the day buttons, so touches are passed down to them by screen
        // position.
        grid.setOnTouchListener(new CalendarTouchListener(this));
        LinearLayout mainLayout = new LinearLayout(this.getContext());
        LayoutParams mainLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mainLayout.setLayoutParams(mainLayoutParams);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        scrollContainer = new InterceptingScrollView(this.getContext());
        scrollContainer.touchInterceptor = grid;

        HorizontalScrollHost horizontalScrollHost = new HorizontalScrollHost(this.getContext());

        LinearLayout mainContainer = new LinearLayout(this.getContext());
        mainContainer.setOrientation(LinearLayout.VERTICAL);
        mainContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        RelativeLayout buttonHost = new RelativeLayout(this.getContext());
        buttonHost.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // A new row is made on each rebuild, since the old one went with removeAllViews.
        // WeekLayoutListener fills this one later.
        dayButtonRow = new LinearLayout(this.getContext());
        dayButtonRow.setOrientation(LinearLayout.HORIZONTAL);
        dayButtonRow.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int xOffset = grid.getxOffset();
        final ViewTreeObserver observer = this.grid.getViewTreeObserver();
        // Buttons are added after the grid's first layout, when its height is known. xOffset
        // becomes the first button's left margin, as it does for the first label.
        observer.addOnGlobalLayoutListener(new WeekLayoutListener(this, xOffset));

        // The button row is added first, so the RelativeLayout draws it beneath the grid.
        buttonHost.addView(dayButtonRow, 0);
        buttonHost.addView(grid);
        mainContainer.addView(buttonHost);
        // Labels are inserted at index 0, above buttonHost.
        this.addDayLabels(mainContainer);

        horizontalScrollHost.addView(mainContainer);
        scrollContainer.addView(horizontalScrollHost);
        mainLayout.addView(scrollContainer);
        this.addView(mainLayout);

        // In non-interactive mode the view itself takes focus and handles D-pad left/right as week
        // navigation.
        if (!this.interactive) {
            horizontalScrollHost.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            scrollContainer.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            this.setFocusable(true);
            this.setFocusableInTouchMode(true);
            this.setOnKeyListener(new CalendarKeyListener(this));
        }

        this.invalidate();
    }

    private static boolean containsToday(final List<Date> dates) {
        for (Date d : dates) {
            if (android.text.format.DateUtils.isToday(d.getTime())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Moves the selection off a disabled day, searching forward first for the nearest enabled day
     * in the week and then, if none is found, backward. The calendar shifts by the number of days
     * skipped. For example, with weekday 3 (Tuesday) and both Tuesday and Wednesday disabled,
     * Thursday is found after two steps and the calendar gains 2 days. If no enabled day is found
     * in either direction, nothing changes. showDate later recomputes weekday from the calendar.
     */
    private void adjustSelection(List<Date> dates) {
        if (isDateDisabled(dates.get(this.weekday - 1))) {
            boolean found = false;
            int dayDiff = 0;
            for (int i = this.weekday - 1; i < 7; i++) {
                if (!isDateDisabled(dates.get(i))) {
                    this.weekday = i + 1;
                    found = true;
                    this.calendar.add(Calendar.DAY_OF_MONTH, dayDiff);
                    break;
                }
                dayDiff++;
            }
            if (!found) {
                int backDiff = 0;
                for (int i = this.weekday - 1; i >= 0; i--) {
                    if (!isDateDisabled(dates.get(i))) {
                        this.weekday = i;
                        this.calendar.add(Calendar.DAY_OF_MONTH, -backDiff);
                        return;
                    }
                    backDiff++;
                }
            }
        }
    }

    /**
     * Builds the label row: one TextView per day from Sunday, each showing the short weekday name
     * and the day of month. The width w uses the same formula as the day buttons, and the first
     * label's left margin of xOffset lines the labels up with them. For example, width 1080,
     * xOffset 120 and padding 12 give (1080-120-24)/7 = 133 px after integer division.
     */
    private void addDayLabels(LinearLayout mainContainer) {
        this.dayNumbers = new ArrayList<Integer>();
        this.dayLabelRow = new LinearLayout(this.getContext());
        this.dayLabelRow.setOrientation(LinearLayout.HORIZONTAL);
        int xOffset = this.grid.getxOffset();
        int w = (width - xOffset - padding * 2) / 7;
        List<Date> dates = getWeekDates(this.calendar);
        for (int i = 0; i < 7; i++) {
            Date d = dates.get(i);
            boolean isToday = DateUtils.isToday(d.getTime());
            String dayOfMonth = (String) DateFormat.format("d", dates.get(i));
            String content = this.shortWeekdays[i] + " " + dayOfMonth;
            TextView view = new TextView(this.getContext());
            view.setSingleLine();
            view.setSingleLine(true);
            view.setMaxLines(1);
            view.setText(content);
            view.setTextSize(this.textSize);
            view.setTextColor(this.textColor);
            view.setPadding(3, 0, 3, 0);
            view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            // Selection styling takes precedence over today's outline when both apply to the same
            // day.
            if (i == this.weekday - 1) {
                view.setBackgroundColor(this.selectedBackgroundColor);
                view.setTextColor(this.selectedTextColor);
            } else if (isToday) {
                ShapeDrawable outline = ViewStyler.createRoundedOutline(this.todayColor, 1);
                ViewUtils.setBackground(view, outline);
                view.setTextColor(this.todayColor);
            }
            this.dayNumbers.add(Integer.valueOf(dayOfMonth));
            LayoutParams layoutParams = new LinearLayout.LayoutParams(w, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                layoutParams.setMargins(xOffset, padding, 0, 0);
            } else {
                layoutParams.setMargins(0, padding, 0, 0);
            }
            view.setLayoutParams(layoutParams);
            dayLabelRow.addView(view);
        }
        mainContainer.addView(dayLabelRow, 0);
    }

    /**
     * Moves to the same weekday one week later, after first checking whether next week's Sunday is
     * disabled. 8 - weekday reaches that Sunday (Wednesday 4 goes +4), and weekday - 1 more
     * reaches the same weekday (+3), a net +7. If the Sunday is disabled, the step is undone and
     * only the month text is reported, so the shown week stays.
     */
    @Override
    public final void onNextClicked(View view) {
        KeyboardUtils.hideKeyboardFor(view);
        int month = this.calendar.get(Calendar.MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, 8 - weekday);
        final Date date = calendar.getTime();
        if (isDateDisabled(date)) {
            calendar.add(Calendar.DAY_OF_MONTH, -(8 - weekday));
            final String text = this.monthFormat.format(calendar.getTime());
            this.calendarListener.onTextChanged(text);
            return;
        }
        calendar.add(Calendar.DAY_OF_MONTH, weekday - 1);
        // monthHelper follows a forward month change, and showDate then recreates it from the new
        // date.
        if (calendar.get(Calendar.MONTH) > month) {
            this.monthHelper.nextMonth();
        }
        final List<Date> weekDates = getWeekDates(calendar);
        // Shifts off a disabled day before the rebuild.
        this.adjustSelection(weekDates);
        final Date newDate = calendar.getTime();
        this.showDate(newDate);
        this.calendarListener.onCancelled();
    }

    /**
     * Mirrors onNextClicked. Adding -weekday lands on the previous week's Saturday (Wednesday 4
     * goes -4), which is checked for being disabled. Adding weekday - 7 then reaches the same
     * weekday (-3), a net -7 days.
     */
    @Override
    public final void onPreviousClicked(View view) {
        KeyboardUtils.hideKeyboardFor(view);
        int month = this.calendar.get(Calendar.MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -weekday);
        final Date d = calendar.getTime();
        if (isDateDisabled(d)) {
            calendar.add(Calendar.DAY_OF_MONTH, weekday);
            final String text = this.monthFormat.format(calendar.getTime());
            this.calendarListener.onTextChanged(text);
            return;
        }
        calendar.add(Calendar.DAY_OF_MONTH, weekday - 7);
        if (calendar.get(Calendar.MONTH) < month) {
            this.monthHelper.previousMonth();
        }
        final List<Date> dates = getWeekDates(calendar);
        this.adjustSelection(dates);
        final Date newDate = calendar.getTime();
        this.showDate(newDate);
        this.calendarListener.onCancelled();
    }

    /**
     * Rebuilds the selection on a fresh calendar from monthHelper's year and month plus
     * selectedDay. Fields not set here come from CalendarFactory.
     */
    @Override
    public final Date getCurrentlySelectedDate() {
        Calendar c = CalendarFactory.createCalendar();
        c.set(Calendar.YEAR, this.monthHelper.getYear());
        c.set(Calendar.MONTH, this.monthHelper.getMonth());
        c.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        return c.getTime();
    }

    public final Date getCurrentlySelectedDay() {
        Calendar c = CalendarFactory.createCalendar();
        c.set(Calendar.YEAR, this.monthHelper.getYear());
        c.set(Calendar.MONTH, this.monthHelper.getMonth());
        c.set(Calendar.DAY_OF_MONTH, this.selectedDay);
        return c.getTime();
    }

    /**
     * Callback from the picker. A disabled date only reports its day text; an enabled one rebuilds
     * the view around it.
     */
    @Override
    public final void onDateSelected(Date date) {
        if (isDateDisabled(date)) {
            this.calendarListener.onTextChanged(this.dayFormat.format(date));
        } else {
            this.showDate(date);
            this.calendarListener.onCancelled();
        }
    }

    @Override
    public final void onRangeChanged() {
        this.getCurrentlySelectedDay();
    }

    /**
     * Picker wheel values are passed straight to the action listener.
     */
    @Override
    public final void onFirstValueChanged(int year) {
        this.calendarListener.onPositionChanged(year);
    }

    @Override
    public final void onSecondValueChanged(int month) {
        this.calendarListener.onFieldChanged(month);
    }
}
