/*
 * Draws a seven-day week as a vertical time grid, with an hour-label column on the left, seven day
 * columns, an optional all-day band at the top, and appointment cells placed by their times. The
 * constructor does all the layout up front. It queries the provider for each of the seven dates,
 * widens the visible hour range to fit early appointments, late appointments and the current hour,
 * and builds one CalendarAppointmentView per appointment, recording each in both cellViews and
 * touchTargets. onLayout then computes the current-time line, and onDraw paints labels and grid
 * lines before drawing every cell straight onto its own canvas. Touches go to the cells; a claimed
 * touch deselects cells with other appointment ids, and selection changes reach the
 * IntPickListener.
 */
package com.zenlaro.client.android.ui.calendar4;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.appointment.model.AppointmentProvider;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.calendar2.CalendarAppointmentView;
import com.zenlaro.client.android.ui.calendar2.CalendarDayListener;
import com.zenlaro.client.android.ui.calendar2.TouchInterceptor;
import com.bridelin.util.DateUtils2;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("WrongCall")
public final class CalendarView extends View implements CalendarDayListener, TouchInterceptor {

    private final ValueCodec resources;
    private final DisplayMetrics metrics;
    private final ColorScheme colors;
    private final boolean showCurrentTime;
    private final IntPickListener listener;
    private final int defaultHours = 11;
    // Four rows per hour
    private int rowCount = 24 * 4 + 5;
    private final int timeColumnWidth;
    private final int gridPadding = 6;
    private final int minHeight = 200;
    private final float labelTextSize = 10.0f;
    private final int dividerCount = 3;
    /**
     * Gap between neighbouring cells and at column edges, a third of the padding taken from the
     * constructor's timeColumnWidth argument.
     */
    private final float cellSpacing;
    private final float padding;
    private final Paint textPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint hourLinePaint = new Paint();
    private final Paint currentTimePaint = new Paint();

    private final List<TouchInterceptor> touchTargets = new ArrayList<>();
    /**
     * Every all-day and timed cell built by layoutCells, kept for drawing and for touch dispatch;
     * the cells are never added as child views.
     */
    private final List<CalendarAppointmentView> cellViews;
    private final float dayColumnWidth;
    private final int currentTimeStroke;
    /**
     * Used as the height of one grid row, with four rows per hour, so an hour spans 4 * hourHeight
     * pixels.
     */
    private final float hourHeight;
    private AppointmentProvider source;
    /**
     * Per-day working state: the constructor refills these fields for each date and then calls
     * layoutCells, which reads them.
     */
    List<Appointment> dayAppointments;
    private Appointment[][] hourlyAppointments;
    private int columns = 1;
    private int slotCount;
    /**
     * Visible hour range; the constructor and layoutCells only ever move startHour earlier or
     * endHour later.
     */
    private int startHour = 8;
    private int endHour = 18;
    private Locale locale;
    private float strokeWidth = 0;
    private int dayOffsetX = 0;
    private IntPair size;
    private RectF headerRect = new RectF();
    /**
     * Pixel offset of the current-time line below the padding, set in onLayout and zero until
     * then.
     */
    private int currentTimeY = 0;
    /**
     * True when any of the seven dates has an all-day appointment; this adds a four-row band above
     * the first hour.
     */
    private boolean hasAllDay = false;

    public CalendarView(Context context, DisplayMetrics metrics, int screenWidth, IntPickListener listener,
                        ColorScheme colors, boolean showCurrentTime, int timeColumnWidth,
                        AppointmentProvider source, List<Date> dates) {
        super(context);
        dayAppointments = new ArrayList<>();
        cellViews = new ArrayList<>();
        resources = ClientProxy.getInstance().textProvider;

        this.metrics = metrics;
        this.listener = listener;
        this.colors = colors;
        this.showCurrentTime = showCurrentTime;


        strokeWidth = DisplayUtils.dpToPx(1.0f);
        // Trims the row count to the default range: with startHour 8 and endHour 18 this gives 101
        // - (32 + 24) = 45.
        rowCount -= startHour * 4 + (24 - endHour) * 4;
        padding = timeColumnWidth;

        this.source = source;

        int width = (int) (screenWidth - 2 * padding);
        cellSpacing = padding / 3;
        locale = Locale.getDefault();
        // Must follow the locale assignment above, because the width measurement formats hour
        // labels with that field.
        this.timeColumnWidth = getWidestTimeTextWidth();
        // The subtraction and division are done in ints before widening to float, e.g. width 700
        // and a 70 px time column give exactly 90.
        dayColumnWidth = (width - this.timeColumnWidth) / 7;
        currentTimeStroke = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, metrics);
        hourHeight = defaultHours * metrics.scaledDensity;
        // Provisional height; it is replaced at the end of the constructor once the appointments
        // have widened the range.
        int height = (int) (rowCount * hourHeight);
        size = new IntPair(width, height);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        int gridLineColor = colors.getGridColor();
        int hourLineColor = colors.getSubGridColor();
        Color.argb(128, Color.red(hourLineColor), Color.green(hourLineColor), Color.blue(hourLineColor));

        gridPaint.setColor(gridLineColor);
        gridPaint.setStrokeWidth(strokeWidth);

        hourLinePaint.setColor(hourLineColor);
        hourLinePaint.setStrokeWidth(1);

        currentTimePaint.setColor(colors.getCurrentTimeColor());
        currentTimePaint.setStrokeWidth(currentTimeStroke);

        textPaint.setColor(colors.getTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(labelTextSize * metrics.scaledDensity);
        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.LEFT);

        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);

        // Stops at the first date with an all-day appointment, so dates must hold at least seven
        // entries.
        for (int weekday = 0; weekday < 7 && !hasAllDay; weekday++) {
            calendar.setTime(dates.get(weekday));
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);

            hasAllDay = source.getAllDayAppointments(calendar.get(Calendar.YEAR), month, day).length > 0;
    }

        // Moves startHour back to the earliest timed appointment of the week, adding four rows per
        // hour, e.g. an appointment at 6 with startHour 8 adds 8 rows.
        for (int weekday = 0; weekday < 7; weekday++) {
            calendar.setTime(dates.get(weekday));
            for (Appointment[] slot : source.getGroupedAppointments(calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))) {
                for (Appointment appointment : slot) {
                    if (appointment.getBeginHour() < startHour) {
                        rowCount += (startHour - appointment.getBeginHour()) * 4;
                        startHour = appointment.getBeginHour();
                    }
                }
            }
        }

        // Lays out one day at a time: dayOffsetX, dayAppointments, hourlyAppointments and
        // slotCount must all be set before layoutCells runs.
        for (int weekday = 0; weekday < 7; weekday++) {
            dayAppointments.clear();

            calendar.setTime(dates.get(weekday));

            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int month = calendar.get(Calendar.MONTH);
            int year = calendar.get(Calendar.YEAR);

            // Left edge of this day's column, e.g. a 70 px time column and 90 px days put weekday
            // 2 at 250.
            dayOffsetX = this.timeColumnWidth + (int) this.dayColumnWidth * weekday;

            for (Appointment appointment : source.getAppointments(year, month, day)) {
                if (appointment.isAllDay())
                    dayAppointments.add(appointment);
            }
            hourlyAppointments = source.getGroupedAppointments(year, month, day);
            slotCount = hourlyAppointments.length;
            layoutCells();
        }

        // Without all-day appointments the four header rows are not needed
        if (!hasAllDay) {
            rowCount -= 4;
        }

        // The final height is one row more than rowCount.
        height = (int) ((rowCount + 1) * hourHeight);
        size = new IntPair(width, height);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
    }

    /**
     * Builds the cells of the current day. All-day appointments go side by side in the band, and
     * each group of timed appointments gets its own slot across the day column. The vertical
     * position comes from hour rows plus minute offsets.
     */
    private void layoutCells() {

        int numDayAppointments = dayAppointments.size();
        // Splits the day column into equal slots, leaving slotCount + 1 gaps, e.g. width 140, two
        // slots and spacing 10 give (140 - 30) / 2 = 55.
        float slotWidth = (dayColumnWidth - (slotCount + 1) * cellSpacing) / slotCount;
        // With no all-day appointments this float division yields a non-finite width, but then the
        // loop below builds no cells that would use it.
        float dayCellWidth = (dayColumnWidth - (numDayAppointments + 1) * cellSpacing) / numDayAppointments;

        for (int i = 0; i < dayAppointments.size(); i++) {


            Appointment appointment = dayAppointments.get(i);

            float cellLeft = dayOffsetX + i * dayCellWidth + (cellSpacing * (i + 1));
            // All-day cells always span from the second to the fourth row of the band, regardless
            // of their times.
            int cellTop = (int) (padding + hourHeight);
            int cellBottom = (int) (padding + 3 * hourHeight);

            float cellWidth = appointment.getRank() * dayCellWidth;
            // A cell of rank r spans r widths plus the r - 1 gaps between them, e.g. rank 2 with
            // width 40 and spacing 10 ends 90 px from its left edge.
            float cellRight = cellLeft + cellWidth + (appointment.getRank() - 1) * cellSpacing;

            Rect cellBounds = new Rect((int) cellLeft, cellTop, (int) cellRight, cellBottom);

            CalendarAppointmentView cell = new CalendarAppointmentView(getContext(), metrics, cellBounds, appointment.getId(),
                    appointment.getText(), appointment.getCategory(), colors);
            cell.setCalendarCellDayListener(this);
            cell.setBackgroundColor(Color.RED);

            touchTargets.add(cell);

            cellViews.add(cell);
        }

        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);

        // Widens the range so that the current hour is visible; it runs once per day, but after
        // the first day it has no effect within the same hour.
        int curHour = calendar.get(Calendar.HOUR_OF_DAY);

        if (curHour < startHour) {
            int hoursBefore = startHour - curHour;

            startHour = curHour;
            rowCount += hoursBefore * 4;
        } else if (curHour > endHour) {
            int hoursAfter = curHour - endHour;

            endHour = curHour;
            rowCount += hoursAfter * 4;
        }

        for (int i = 0; i < slotCount; i++) {
            for (final Appointment appointment : hourlyAppointments[i]) {

                int beginHour = appointment.getBeginHour();
                int beginHour2 = appointment.getBeginHour();
                int beginMinute = appointment.getBeginMinute();

                // Minute offset inside the start hour, e.g. minute 30 with a 20 px row gives 0.5 *
                // 80 = 40 px.
                final int topDiff = (int) ((beginMinute / 60.0f) * 4 * hourHeight);

                int startRow = 0;

                // startRow counts hours from startHour; an appointment earlier than the range
                // pulls startHour back and keeps startRow at 0.
                if (beginHour < startHour) {
                    int hourDifference = startHour - beginHour;

                    startHour = beginHour;
                    rowCount += hourDifference * 4;
                } else {
                    startRow = beginHour - startHour;
                }

                int endHour = appointment.getEndHour();
                int endMinute = appointment.getEndMinute();

                // An appointment ending at midnight ends at hour 24
                if (endHour == 0 && endMinute == 0 && (beginHour2 != 0 || (beginHour2 == 0 && beginMinute != 0))) {
                    endHour = 24;
                }

                // The assignment makes the inner comparison true, so the range always ends one
                // hour past this appointment, e.g. range end 18 and an end at 19 add 8 rows and
                // set the end to 20.
                if (endHour >= this.endHour) {
                    rowCount += (endHour - this.endHour + 1) * 4;

                    this.endHour = endHour;
                    if (endHour == this.endHour) {
                        this.endHour++;
                    }
                }

                int endRow = endHour - startHour;

                int bottomDiff;
                int minutes;


                bottomDiff = (int) ((endMinute / 60.0f) * 4 * hourHeight);
                // Appointments of at most half an hour are drawn 30 minutes tall, e.g. a 10:45
                // start ends at row 11:15 and a 10:10 start ends at 10:40. A start at :30 or later
                // needs endRow moved into the next hour.
                if (appointment.getDurationHours() <= 0.5) {

                    if (beginMinute >= 30) {
                        if (startRow == endRow) {
                            endRow++;
                        }
                        minutes = beginMinute - 30;
                    } else {
                        minutes = beginMinute + 30;
                    }

                    bottomDiff = (int) ((minutes / 60.0f) * 4 * hourHeight);
                }


                float allDayHeight = 0;

                // Timed cells sit below the four-row all-day band whenever any day in the week has
                // one.
                if (hasAllDay)
                    allDayHeight = 4 * hourHeight;
                float cellLeft = dayOffsetX + i * slotWidth + (cellSpacing * (i + 1));
                // Example: no band, startRow 2, 20 px rows, padding 70 and topDiff 40 give a top
                // of 0 + 160 + 70 + 40 = 270.
                int cellTop = (int) (allDayHeight + (startRow * 4 * hourHeight) + padding + topDiff);
                int cellBottom = (int) ((int) (allDayHeight + (endRow * 4 * hourHeight)) + padding + bottomDiff);

                float cellRight = appointment.getRank() * slotWidth + cellLeft + (appointment.getRank() - 1) * cellSpacing;


                Rect cellBounds = new Rect((int) cellLeft, cellTop, (int) cellRight, cellBottom);

                CalendarAppointmentView cell = new CalendarAppointmentView(getContext(), metrics, cellBounds, appointment.getId(),
                        appointment.getText(), appointment.getCategory(), colors);
                cell.setCalendarCellDayListener(this);

                touchTargets.add(cell);

                cellViews.add(cell);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Places the line at its offset from startHour plus a fixed four-row offset. Without a
        // band one hour is taken off first, e.g. 10:30 with startHour 8, 20 px rows and a band
        // gives 150 * 80 / 60 + 80 = 280, or 200 without the band.
        if (showCurrentTime) {
            boolean hasAllDayEvents = hasAllDay;
            Locale locale = Locale.getDefault();
            Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);

            int minute = calendar.get(Calendar.MINUTE);
            // hasAllDay covers the whole week, matching the grid's all-day band. Without all-day
            // events one hour is taken off, which cancels the fixed one-hour
            // offset added below.
            int minutesDiff = (calendar.get(Calendar.HOUR_OF_DAY) - startHour - (hasAllDayEvents ? 0 : 1)) * 60 + minute;

            currentTimeY = (int) (minutesDiff * (hourHeight * 4.0) / 60.0 + hourHeight * 4.0);
        }
    }

    public final int getCurrentTimeYOffset() {
        return currentTimeY;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        // The first cell that consumes the event ends dispatch, so overlapping cells later in the
        // list never see it.
        for (CalendarAppointmentView cell : cellViews)
            if (cell.onTouchEvent(ev))
                return true;

        return false;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the size fixed in the constructor and ignores the measure specs.
        setMeasuredDimension(size.horizontal, size.vertical);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Ascent is negative, so subtracting half of it lowers each label's baseline by half the
        // ascent, centring the text on its grid line.
        float yAdj = metrics.ascent / 2;

        int min = 0;

        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            // Every fourth row is an hour line with a label, except the last row, whose label is
            // drawn after the loop.
            if (rowIndex == 0 || rowIndex % 4 == 0) {
                if (rowIndex != rowCount - 1 ) {

                    String min2 = "";

                    if (rowIndex == 0 && hasAllDay) {
                        // headerRect has zero height; only its width is used, to right-align
                        // labels 2 dp inside the time column.
                        headerRect.set(0, 0, timeColumnWidth, 0);
                        String allDay = resources.decrypt("calendar-day");
                        float widthText = textPaint.measureText(allDay);

                        canvas.drawText(allDay, headerRect.width() - widthText - DisplayUtils.dpToPx(2), padding + (rowIndex * hourHeight) - yAdj, textPaint);

                    } else {
                        if (!hasAllDay) {
                            // Converts a row to its hour; with a band the first four rows are
                            // skipped, e.g. startHour 8 and row 8 give (32 + 8 - 4) / 4 = 9.
                            min = (startHour * 4 + rowIndex) / 4;
                        } else {
                            min = (startHour * 4 + rowIndex - 4) / 4;
                        }
                        if (!DateUtils2.is24HourFormat(getContext())) {
                            min2 = " " + DateUtils2.formatTime(getContext(), String.valueOf(min), "H", locale);
                        } else {
                            min2 = " " + String.valueOf(min) + ":00";
                        }
                        headerRect.set(0, 0, timeColumnWidth, 0);
                        float width = textPaint.measureText(min2);


                        canvas.drawText(min2, headerRect.width() - width - DisplayUtils.dpToPx(2), padding + (rowIndex * hourHeight) - yAdj, textPaint);
                    }
                }

                canvas.drawLine(timeColumnWidth, padding + rowIndex * hourHeight, getWidth(), padding + rowIndex * hourHeight, gridPaint);
            } else {
                // Quarter-hour lines are drawn everywhere except inside the all-day band; even
                // rows (half hours) reach further left by padding than odd rows.
                if ((rowIndex > 3) || (!hasAllDay)) {
                    if (rowIndex % 2 == 0)
                        canvas.drawLine(timeColumnWidth - padding, padding + rowIndex * hourHeight, getWidth(), padding + rowIndex * hourHeight, hourLinePaint);
                    else
                        canvas.drawLine(timeColumnWidth, padding + rowIndex * hourHeight, getWidth(), padding + rowIndex * hourHeight, hourLinePaint);
                }
            }
        }

        // min still holds the last hour labelled in the loop; the closing label is one hour later,
        // so 18 becomes 19 and 23 wraps to 0.
        String finalHour = "";

        if (min + 1 ==  24) {
            min++;
            min = 0;
        } else if (min + 1 > 24) {
            min++;
            min = 1;
        } else {
            min++;
        }

        if (!DateUtils2.is24HourFormat(getContext())) {
            finalHour = DateUtils2.formatTime(getContext(), String.valueOf(min), "H", locale);
        }else {
            finalHour = String.valueOf(min) + ":00";
        }

        headerRect.set(0, 0, timeColumnWidth, 0);
        float width = textPaint.measureText(finalHour);

        canvas.drawText(finalHour, headerRect.width() - width - DisplayUtils.dpToPx(2), padding + (rowCount - 1) * hourHeight - yAdj, textPaint);
        if (showCurrentTime)
            canvas.drawLine(timeColumnWidth, padding + currentTimeY, getWidth(), padding + currentTimeY, currentTimePaint);

        // Recomputed from the actual view width, so the vertical lines may differ slightly from
        // dayColumnWidth used for cell placement.
        int columnWidth = (getWidth() - timeColumnWidth) / 7;
        drawHourGrid(canvas, columnWidth);

        drawCells(canvas);
    }

    private void drawHourGrid(Canvas canvas, final int columnWidth) {
        // Eight lines bound the seven day columns, running from the top padding to the bottom of
        // the view.
        for (int i = 0; i < 7 + 1; i++) {
            Paint p = new Paint();
            p.setColor(colors.getGridColor());

            p.setStrokeWidth(strokeWidth / 2);
            canvas.drawLine(timeColumnWidth + columnWidth * i, padding, timeColumnWidth + columnWidth * i, getHeight(), p);
        }
    }

    private void drawCells(Canvas canvas) {
        for (CalendarAppointmentView v : cellViews) {
            // Each cell draws itself onto this view's canvas, using the bounds it was given in
            // layoutCells.
            v.draw(canvas);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    @Override
    public final void onSelectionChanged(int dayIndex, boolean selected) {
        if (selected)
            listener.onSecondValueChanged(dayIndex);
        else
            listener.onFirstValueChanged(dayIndex);
    }

    @Override
    public final boolean shouldInterceptTouch(MotionEvent ev) {
        for (TouchInterceptor interceptor : touchTargets) {

            if (!interceptor.shouldInterceptTouch(ev))
                continue;

            // The cast holds because layoutCells adds only CalendarAppointmentView instances to
            // touchTargets.
            int id = ((CalendarAppointmentView) interceptor).getAppointmentId();

            for (CalendarAppointmentView child : cellViews) {

                if (id != child.getAppointmentId())
                    child.deselect();
            }
            invalidate();

            return true;
        }
        return false;
    }

    /**
     * Finds the widest of the 24 hour labels, each with a leading space, formatted in 12- or
     * 24-hour style to match the device setting. The result is then scaled by density and widened
     * by 2 dp.
     */
    private int getWidestTimeTextWidth() {
        int padding = 0;

        for (int i = 0; i < 24; i++) {

            String finalHour = "";

            if (!DateUtils2.is24HourFormat(getContext())) {
                finalHour = DateUtils2.formatTime(getContext(), String.valueOf(i), "H", locale);
            } else {
                finalHour = String.valueOf(i) + ":00";
            }

            float width = textPaint.measureText(" " + finalHour);
            padding = width > padding ? (int) width : padding;
        }

        // The density is truncated to an int before multiplying, e.g. 2.75 scales by 2.
        padding *= (int) metrics.density;
        padding += (int) DisplayUtils.dpToPx(2);
        return padding;
    }

    /**
     * Left edge of the first day column, i.e. the width of the hour-label column.
     */
    public final int getxOffset() {
        return timeColumnWidth;
    }
}
