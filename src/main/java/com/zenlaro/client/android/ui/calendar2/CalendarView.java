/*
 * Lays out and draws a multi-day time grid. It has an hour-label column on the left, one column
 * per day (or per all-day entry when those outnumber the days), quarter-hour rows, an optional
 * band for all-day entries at the top, and a current-time line. The constructor does all the
 * geometry: it splits timed from all-day appointments, sizes the columns for the calendar mode,
 * widens the visible hour range around the current hour and every appointment, and builds one
 * CalendarAppointmentView per appointment with fixed bounds. Those views are not children; onDraw
 * paints them onto this view's canvas after the grid. Touch events are forwarded to them, and the
 * first one that accepts a tap deselects the rest. Selection changes come back through
 * onSelectionChanged and go out to the IntPickListener.
 */
package com.zenlaro.client.android.ui.calendar2;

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
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.calendar.CalendarFactory;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.bridelin.util.DateUtils2;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.IntPair;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("WrongCall")
public final class CalendarView extends View implements CalendarDayListener, TouchInterceptor {
    private final ColorScheme theme;
    private final Paint textPaint = new Paint();
    private final Paint gridPaint = new Paint();
    private final Paint halfHourPaint = new Paint();
    private final Paint currentTimePaint = new Paint();
    /**
     * Holds the same appointment views as appointmentViews, in the same order;
     * shouldInterceptTouch casts each entry to CalendarAppointmentView.
     */
    private final List<TouchInterceptor> touchTargets = new ArrayList<>();
    private final DisplayMetrics displayMetrics;
    private final ValueCodec userSettings;
    private final IntPickListener selectionCallback;

    private final boolean showCurrentTime;

    private final float cellPadding;
    private final int lineStrokeWidth;
    private final int timeLabelWidth;
    private final int cellSpacing = 6;
    /**
     * Height in pixels of one quarter-hour row, not of an hour; one hour spans 4 * hourHeight.
     */
    private final float hourHeight;
    private final int hourLabelHeight = 11;
    private final int defaultColumnWidth = 200;
    private final float baseTextSize = 10.0f;
    private final int gridLineStrokeWidth = 3;

    private int columnWidth;
    private int columnCount = 1;
    /**
     * The constructor cuts this to the default hour range, which gives 101 - 32 - 24 = 45 rows
     * with start 8 and end 18. Afterwards it grows by four rows for each hour the range is
     * widened.
     */
    private int rowCount = 101;
    List<Appointment> allDayAppointments = new ArrayList<>();

    private final List<CalendarAppointmentView> appointmentViews = new ArrayList<>();

    /**
     * Visible hour range; createAppointmentViews only ever lowers startHour and raises endHour.
     */
    private int startHour = 8;
    private int endHour = 18;
    private RectF tempRect = new RectF();

    private Locale locale;
    /**
     * One array of timed appointments per day column, indexed by column.
     */
    private Appointment[][] dayAppointments;
    /**
     * Size reported by onMeasure and used for the layout params.
     */
    private IntPair measuredSize;
    /**
     * Pixel offset of the current-time line below the top padding, recomputed in onLayout.
     */
    private int currentTimeOffset = 0;

    public CalendarView(Context context, DisplayMetrics displayMetrics,
                        int availableWidth, Appointment[] appointments,
                        IntPickListener selectionCallback, ColorScheme theme,
                        byte calendarMode, boolean showCurrentTime,
                        Appointment[][] dayAppointments){
        super(context);
        this.userSettings = ClientProxy.getInstance().textProvider;
        this.displayMetrics = displayMetrics;
        this.selectionCallback = selectionCallback;
        this.theme = theme;
        this.showCurrentTime = showCurrentTime;
        this.dayAppointments = dayAppointments;
        // The locale must be set before getWidestTimeTextWidth, which formats the hour labels with
        // it.
        locale = Locale.getDefault();

        // Each hour spans four quarter-hour rows.
        rowCount = rowCount - (this.startHour * 4) - ((24 - this.endHour) * 4);

        // This runs before textPaint gets its text size below, so labels are measured with the
        // paint's default size; moving the call would shift every column.
        timeLabelWidth = getWidestTimeTextWidth();

        List<Appointment> nonAllDayAppointments = new ArrayList<>();
        for(Appointment appointment: appointments) {
            if(appointment.isAllDay())
                allDayAppointments.add(appointment);
            else
                nonAllDayAppointments.add(appointment);
        }

        // The columns follow the number of days. With more all-day entries than days, there is one
        // column per all-day entry.
        if (allDayAppointments.size() > this.dayAppointments.length)
            columnCount = allDayAppointments.size();
        else
            columnCount = this.dayAppointments.length;

        // Used both as the outer margin and as the gap between columns.
        cellPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                cellSpacing, this.displayMetrics);

        lineStrokeWidth = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, gridLineStrokeWidth, this.displayMetrics);

        hourHeight = this.hourLabelHeight * this.displayMetrics.scaledDensity;

        // Reserves the outer padding on both sides before any column is sized.
        availableWidth = (int) (availableWidth - 2 * cellPadding);
        int estimatedWidth;

        // Mode 2 uses fixed 200 dp columns. The width is the available width, or the full width of
        // all columns and gaps when that is larger.
        if(calendarMode == 2) {

            columnWidth = (int) DisplayUtils.dpToPx(defaultColumnWidth);

            estimatedWidth = (int) ((int) (availableWidth - timeLabelWidth - 2 * cellPadding) + (timeLabelWidth + 2 * cellPadding));
            int fullEstWidth = timeLabelWidth + (columnCount * columnWidth) + (int) ((columnCount + 1) * cellPadding);
            if (fullEstWidth >= estimatedWidth)
                estimatedWidth = fullEstWidth;
        }else if(columnCount > 1){
            // With several columns, each takes half the width beside the labels, and the total
            // width covers all of them. E.g. 1000 px available with 100 px of labels gives 450 px
            // columns; with 3 columns and 12 px padding the width is 100 + 1350 + 48 = 1498 px.
            columnWidth = (availableWidth - timeLabelWidth) / 2;
            estimatedWidth = timeLabelWidth + (columnCount * columnWidth) + (int) ((columnCount + 1) * cellPadding);
        }else{
            // A single column fills the width beside the labels, less padding on both sides.
            columnWidth = (int) (availableWidth - timeLabelWidth - 2 * cellPadding);
            estimatedWidth = (int) (timeLabelWidth + columnWidth + 2 * cellPadding);
        }

        // Provisional height; it is recomputed below once createAppointmentViews has widened the
        // hour range.
        int estimatedHeight = (int) (rowCount * hourHeight);

        measuredSize = new IntPair(estimatedWidth, estimatedHeight);
        setLayoutParams(new ViewGroup.LayoutParams(estimatedWidth, estimatedHeight));

        int gridColor = this.theme.getGridColor();
        int lineColor = this.theme.getLineColor();
        // Half-hour and quarter-hour lines use the line colour at half opacity (alpha 128 of 255).
        int halfHourColor = Color.argb(128, Color.red(lineColor), Color.green(lineColor),
                Color.blue(lineColor));

        gridPaint.setColor(gridColor);
        gridPaint.setStrokeWidth(0);

        halfHourPaint.setColor(halfHourColor);
        halfHourPaint.setStrokeWidth(0);

        currentTimePaint.setColor(this.theme.getCurrentTimeColor());
        currentTimePaint.setStrokeWidth(lineStrokeWidth);

        textPaint.setColor(this.theme.getTextColor());
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(baseTextSize * this.displayMetrics.scaledDensity);


        textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        textPaint.setTextAlign(Paint.Align.LEFT);

        // This must run after columnWidth, hourHeight, cellPadding and timeLabelWidth are set,
        // because each appointment's bounds are fixed from them here.
        createAppointmentViews();

        // Without all-day entries, the four-row band at the top is dropped.
        if(allDayAppointments.size() == 0)
            rowCount -= 4;

        // The final height is one row more than rowCount, and it replaces the provisional size set
        // above.
        estimatedHeight = (int) ((rowCount + 1) * hourHeight);

        measuredSize = new IntPair(estimatedWidth, estimatedHeight);
        setLayoutParams(new ViewGroup.LayoutParams(estimatedWidth, estimatedHeight));
    }

    public final int getCurrentTimeYOffset(){
        return currentTimeOffset;
    }

    /**
     * Builds every appointment view and, along the way, widens startHour, endHour and rowCount.
     * All-day boxes come first because their position does not depend on the hour range; timed
     * boxes come only after the range has been lowered to the earliest start.
     */
    private void createAppointmentViews() {
        for(int i = 0; i < allDayAppointments.size(); i++){
            Appointment appointment = allDayAppointments.get(i);

            // All-day boxes sit in the top band, from one row to three rows below the padding,
            // inside the four rows the band takes.
            int top = (int) (cellPadding + hourHeight);
            int bottom = (int) (cellPadding + (3.0f * hourHeight));

            int left = (int) (timeLabelWidth + cellPadding + (i * columnWidth) + (i * cellPadding));
            // A rank above 1 stretches the box over that many columns, gaps included; e.g. rank 2
            // in column 0 ends at timeLabelWidth + cellPadding + 2 * columnWidth + cellPadding.
            int right = (int) (timeLabelWidth + cellPadding + (i * columnWidth)
                    + (i * cellPadding) + columnWidth + (appointment.getRank() - 1) *
                    (columnWidth + cellPadding));

            Rect apptRect = new Rect(left, top, right, bottom);

            CalendarAppointmentView appointmentView = new CalendarAppointmentView(this.getContext(),
                    displayMetrics, apptRect, appointment.getId(),
                    appointment.getText(),
                    appointment.getCategory(), this.theme);

            appointmentView.setCalendarCellDayListener(this);
            this.touchTargets.add(appointmentView);
            this.appointmentViews.add(appointmentView);
        }

        // The current hour is pulled into the visible range when it lies outside it.
        java.util.Calendar calendar =java.util.Calendar.getInstance(TimeZone.getDefault(), locale);
        // E.g. at 20:xx with endHour 18, endHour becomes 21 and rowCount gains 3 * 4 = 12 rows.
        int nowHour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
        if(nowHour < this.startHour){
            int dimension = this.startHour - nowHour;
            this.startHour = nowHour;
            this.rowCount += (dimension * 4);
        }else if(nowHour >= this.endHour){
            int dimension = nowHour + 1 - this.endHour;
            this.endHour = nowHour + 1;
            this.rowCount += (dimension * 4);
        }

        // Lower startHour to the earliest timed start before any rectangle depends on it.
        for(Appointment[] day: dayAppointments) {
            for(Appointment appointment: day) {
                if(appointment.getBeginHour() < this.startHour) {
                    // rowCount is raised before startHour is overwritten, because the added rows
                    // are counted from the old start.
                    this.rowCount += ((this.startHour - appointment.getBeginHour()) * 4);
                    this.startHour = appointment.getBeginHour();
                }
            }
        }

        for(int i = 0; i < dayAppointments.length; ++i) {
            for(Appointment appointment: dayAppointments[i]) {
                int startHour = appointment.getBeginHour();
                int startTime = appointment.getBeginHour();
                int startMinute = appointment.getBeginMinute();
                // Minutes within the start hour become rows; e.g. 15 minutes is 0.25 * 4 = 1 row.
                int topOffset = (int) ((startMinute / 60.f) * 4 * hourHeight);

                // Extend the visible range upwards when the appointment starts earlier.
                int slot;
                if(startHour < this.startHour){
                    int dimension = this.startHour - startHour;
                    this.startHour = startHour;
                    slot = 0;
                    this.rowCount += (dimension * 4);
                }else {
                    // Hours from the top of the visible range down to the start hour.
                    slot = startHour - this.startHour;
                }

                int endHour = appointment.getEndHour();
                int endMinute = appointment.getEndMinute();

                // An end of 00:00 after a start later than midnight is treated as hour 24; e.g.
                // 22:00 to 00:00 spans hours 22 to 24.
                if((endHour == 0 && endMinute == 0) && (startTime != 0 || (startTime == 0 && startMinute != 0)))
                    endHour = 24;

                // The range grows to one hour past the end hour; e.g. an end at 19:xx with endHour
                // 18 adds (19 - 18 + 1) * 4 = 8 rows and leaves endHour at 20.
                if(endHour >= this.endHour){
                    this.rowCount += ((endHour - this.endHour + 1) * 4);
                    this.endHour = endHour;
                    if(endHour == this.endHour)
                        ++this.endHour;
                }

                int lowerSlot = endHour - this.startHour;
                int lowerOffset = (int) ((endMinute / 60.f) * 4 * hourHeight);

                // Appointments of half an hour or less are drawn 30 minutes tall from their start.
                // E.g. 9:40 to 9:50 has slot equal to lowerSlot, so lowerSlot moves one hour on
                // and the box ends at 10:10; 9:10 to 9:20 ends at 9:40 in the same hour.
                if(appointment.getDurationHours() <= 0.5){
                    if(startMinute >= 30) {
                        if (slot == lowerSlot)
                            ++lowerSlot;
                        lowerOffset = (int) (((startMinute - 30) / 60.f) * 4 * hourHeight);
                    }
                    else
                        lowerOffset = (int) (((startMinute + 30) / 60.f) * 4 * hourHeight);
                }

                float allDayOffset;

                // Timed boxes are pushed below the four-row all-day band when it is present.
                if(allDayAppointments.size() > 0)
                    allDayOffset = 4 * hourHeight;
                else
                    allDayOffset = 0.0f;

                int left = (int) (timeLabelWidth + cellPadding + (i * columnWidth) + (i * cellPadding));
                // E.g. a start of 10:15 with startHour 8 and no band gives top = 2 * 4 *
                // hourHeight + cellPadding + one row.
                int top = (int) ((slot * 4 * hourHeight) + allDayOffset + cellPadding + topOffset);
                int bottom = (int) (cellPadding + (int) (allDayOffset + (lowerSlot * 4 * hourHeight)) + lowerOffset);
                int right = (int) (timeLabelWidth + cellPadding + (i * columnWidth)
                        + (i * cellPadding) + columnWidth + (appointment.getRank() - 1) *
                        (columnWidth + cellPadding));

                Rect apptRect = new Rect(left, top, right, bottom);

                CalendarAppointmentView appointmentView = new CalendarAppointmentView(this.getContext(),
                        displayMetrics, apptRect, appointment.getId(),
                        appointment.getText(),
                        appointment.getCategory(), this.theme);

                appointmentView.setCalendarCellDayListener(this);
                touchTargets.add(appointmentView);
                appointmentViews.add(appointmentView);
            }
        }
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // This only computes currentTimeOffset; there are no child views to position.
        if(showCurrentTime) {
            boolean allDay = false;
            if (allDayAppointments.size() == 0)
                allDay = true;

            Calendar calendar = CalendarFactory.createCalendar();
            int nowMinute = calendar.get(java.util.Calendar.MINUTE);
            int nowHour = calendar.get(java.util.Calendar.HOUR_OF_DAY);
            // allDay is set when there are no all-day entries, and the hour it subtracts cancels
            // the four-row base below. With startHour 8 at 9:30 and no band, hours is 30 and the
            // offset is 4 + 2 = 6 rows, or 1.5 hours down. With a band, hours is 90 and the offset
            // is 4 + 6 = 10 rows.
            int hours = ((nowHour - this.startHour - (allDay ? 1 : 0)) * 60) + nowMinute;

            this.currentTimeOffset = (int) (hourHeight * 4.0 + (hours * (hourHeight * 4.0)) / 60.0);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Passes the event to each appointment view so the one under the point records its
        // touch-down; whether it was a tap is decided later in shouldInterceptTouch.
        boolean tapped = false;
        for(CalendarAppointmentView appointmentView: appointmentViews)
            if(appointmentView.onTouchEvent(event)) {
                tapped = true;
                break;
            }

        return tapped;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measuredSize.horizontal, measuredSize.vertical);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // The ascent is negative, so subtracting half of it lowers each baseline by half a text
        // height and centres labels on their grid lines.
        float yTextOffset = textPaint.getFontMetrics().ascent / 2.0f;
        int hour = 0;
        for (int i = 0; i < this.rowCount; i++) {
            // Every fourth row is an hour boundary and gets a label and a full-width grid line.
            if (i == 0 || (i % 4 == 0)) {
                // The last row gets no label here; the end-hour label drawn after the loop covers
                // it.
                if(i != rowCount - 1) {
                    // With an all-day band, row 0 shows the label text from userSettings instead
                    // of an hour.
                    if (i == 0 && allDayAppointments.size() > 0) {
                        tempRect.set(0, 0, timeLabelWidth, 0);
                        String allDay = userSettings.decrypt("calendar-day");
                        float xTextOffset = textPaint.measureText(allDay);
                        float xOff = tempRect.width() - xTextOffset -DisplayUtils.dpToPx(2);
                        canvas.drawText(userSettings.decrypt("calendar-day"), xOff, 10 + i * hourHeight - yTextOffset, textPaint);
                    } else {
                        // With a band, the first four rows belong to the band, so hour labels
                        // start four rows later; e.g. startHour 8 is labelled at row 0 without a
                        // band and at row 4 with one.
                        if (allDayAppointments.size() == 0)
                            hour = (this.startHour * 4 + i) / 4;
                        else
                            hour = (this.startHour * 4 + i - 4) / 4;
                        String hourStr;
                        // The label is "H:00" in 24-hour mode and DateUtils2.formatTime otherwise,
                        // the same text that getWidestTimeTextWidth measures.
                        if(!DateUtils2.is24HourFormat(getContext()))
                            hourStr = DateUtils2.formatTime(getContext(), String.valueOf(hour), "H", locale);
                        else
                            hourStr = String.valueOf(hour) + ":00";
                        tempRect.set(0, 0, timeLabelWidth, 0);
                        float xTextOffset = textPaint.measureText(hourStr);
                        // Right-aligned in the label column with 2 dp to spare.
                        float xOff = tempRect.width() - xTextOffset - DisplayUtils.dpToPx(2);
                        canvas.drawText(hourStr, xOff , cellPadding + i * hourHeight - yTextOffset, textPaint);
                    }
                }

                if (i == 0) {
                    canvas.drawLine(timeLabelWidth, cellPadding + i * hourHeight , getWidth(),
                            cellPadding + i * hourHeight , gridPaint);
                }else {
                    canvas.drawLine(timeLabelWidth, cellPadding + i * hourHeight , getWidth(),
                            cellPadding + i * hourHeight , gridPaint);
                }
            }
            else {
                // Quarter-hour lines are skipped inside the all-day band. Half-hour lines (even
                // rows) start cellPadding further left than quarter-hour lines (odd rows).
                if ((i > 3) || (allDayAppointments.size() == 0)) {
                    if (i % 2 == 0){
                        canvas.drawLine(timeLabelWidth - cellPadding, cellPadding + i * hourHeight,
                                getWidth(), cellPadding + i * hourHeight, halfHourPaint);
                    }else{
                        canvas.drawLine(timeLabelWidth, cellPadding + i * hourHeight,
                                getWidth(), cellPadding + i * hourHeight, halfHourPaint);
                    }

                }
            }
        }

        // hour still holds the last labelled hour; the next hour labels the bottom row, with 24
        // wrapping to 0.
        hour++;
        if(hour == 24)
            hour = 0;
        if(hour > 24)
            hour = 1;

        String endHourStr;
        if(!DateUtils2.is24HourFormat(getContext()))
            endHourStr = " " + DateUtils2.formatTime(getContext(), String.valueOf(hour), "H", locale);
        else
            endHourStr = " " + String.valueOf(hour) + ":00";

        tempRect.set(0, 0, timeLabelWidth, 0);
        float xTextOffset = textPaint.measureText(endHourStr);
        float xOff = tempRect.width() - xTextOffset - DisplayUtils.dpToPx(2);
        canvas.drawText(endHourStr, xOff , cellPadding + (rowCount - 1) * hourHeight - yTextOffset, textPaint);

        if(showCurrentTime)
            canvas.drawLine(timeLabelWidth, cellPadding + currentTimeOffset, getWidth(),
                    cellPadding + currentTimeOffset, currentTimePaint);

        // Appointments are drawn last so their boxes cover the grid lines.
        drawAppointments(canvas);
    }

    private void drawAppointments(Canvas canvas) {
        for(CalendarAppointmentView appointmentView: appointmentViews)
            appointmentView.draw(canvas);
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    /**
     * A first tap reports through onFirstValueChanged; tapping an already selected appointment
     * reports through onSecondValueChanged.
     */
    @Override
    public final void onSelectionChanged(int appointmentId, boolean wasSelected) {
        if(wasSelected)
            selectionCallback.onSecondValueChanged(appointmentId);
        else
            selectionCallback.onFirstValueChanged(appointmentId);
    }

    @Override
    public final boolean shouldInterceptTouch(MotionEvent event) {
        // The first appointment that accepts the event wins and later targets are not asked. The
        // others are deselected and the grid is redrawn so their selected look clears.
        boolean taken = false;
        for(TouchInterceptor touchTarget: touchTargets){
            if(touchTarget.shouldInterceptTouch(event)) {
                int targetId = ((CalendarAppointmentView) touchTarget).getAppointmentId();
                for (CalendarAppointmentView appointmentView : appointmentViews) {
                    if(targetId != appointmentView.getAppointmentId())
                        appointmentView.deselect();
                }

                invalidate();

                taken = true;
                break;
            }
        }
        return taken;
    }

    /**
     * Returns the pixel width of the label column: the widest of the 24 hour labels plus a
     * trailing space, multiplied by density, plus 2 dp.
     */
    private int getWidestTimeTextWidth(){
        int widestWidth = 0;
        String padding = " ";

        for (int hour = 0; hour < 24; ++hour) {
            String text;
            if(!DateUtils2.is24HourFormat(getContext()))
                text = DateUtils2.formatTime(getContext(), String.valueOf(hour), "H", locale);
            else
                text = String.valueOf(hour) + ":00";

             float width = textPaint.measureText(text + padding);
             if(width > widestWidth)
                 widestWidth = (int) width;
        }

        return (int) (widestWidth * displayMetrics.density) + (int) DisplayUtils.dpToPx(2);
    }
}
