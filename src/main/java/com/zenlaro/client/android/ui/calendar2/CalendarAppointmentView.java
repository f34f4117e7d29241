/*
 * Draws one appointment as a filled, outlined rectangle with its text wrapped inside, and turns a
 * quick tap into a selection change. The rectangle is in the owning calendar's coordinates,
 * because the calendar calls draw on its own canvas and forwards touch events, so bounds serves as
 * both drawing area and hit area. onTouchEvent records where and when a touch landed, and a later
 * shouldInterceptTouch decides whether that was a tap, updates the selected flag and tells the
 * CalendarDayListener. The owner calls deselect to clear the flag on the other appointments.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.ui.util.TextLayoutUtils;

public final class CalendarAppointmentView extends View implements TouchInterceptor {
    /**
     * Longest time in milliseconds between the recorded touch-down and shouldInterceptTouch for
     * the touch to still count as a tap.
     */
    private final long clickTimeout = 250;
    /**
     * Horizontal movement allowed for a tap, in dp; it is converted on every check, e.g. to 20 px
     * at density 2.
     */
    private final float touchSlopDp = 10;
    /**
     * Label size in sp, multiplied by scaledDensity so it follows the user's font scale.
     */
    private final float labelTextSize = 11;
    private final float textPadding = 3;

    private final Paint textPaint = new Paint();

    private final Paint normalFillPaint = new Paint();
    private final Paint normalStrokePaint = new Paint();

    private final Paint selectedFillPaint = new Paint();
    private final Paint selectedStrokePaint = new Paint();

    private final DisplayMetrics displayMetrics;
    /**
     * Position and size in the owner's coordinate space; boundsF is the float copy used for
     * drawing and hit testing.
     */
    private final Rect bounds;
    private final int appointmentId;
    private final String text;
    private final RectF boundsF;
    private final ColorScheme theme;

    private CalendarDayListener dayListener;

    private boolean selected = false;
    private long touchDownTime = 0;
    private float touchDownX = 0;
    private boolean touchDown = false;

    public CalendarAppointmentView(Context context, DisplayMetrics displayMetrics, Rect bounds,
                                   int appointmentId, String text, int weight, ColorScheme theme) {
        super(context);
        this.theme = theme;
        this.displayMetrics = displayMetrics;
        this.bounds = bounds;
        this.appointmentId = appointmentId;
        this.text = text;
        boundsF = new RectF(this.bounds.left, this.bounds.top, this.bounds.right, this.bounds.bottom);

        setLayoutParams(new ViewGroup.LayoutParams(this.bounds.width(), this.bounds.height()));

        // The weight argument is used directly as the fill colour; only the border and text
        // colours come from the theme.
        int fillColor = weight;
        int strokeColor = this.theme.getBorderColor();
        int textColor = this.theme.getTextColor();

        normalFillPaint.setColor(fillColor);
        normalFillPaint.setStyle(Paint.Style.FILL);
        normalFillPaint.setAntiAlias(true);

        normalStrokePaint.setColor(strokeColor);
        normalStrokePaint.setStyle(Paint.Style.STROKE);
        normalStrokePaint.setAntiAlias(true);

        selectedFillPaint.setColor(strokeColor);
        selectedFillPaint.setStyle(Paint.Style.FILL);
        selectedFillPaint.setAntiAlias(true);

        selectedStrokePaint.setColor(strokeColor);
        selectedStrokePaint.setStyle(Paint.Style.STROKE);
        selectedStrokePaint.setAntiAlias(true);

        textPaint.setColor(textColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(labelTextSize * displayMetrics.scaledDensity);
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {}

    /**
     * The size is fixed by bounds, whatever the parent's measure specs ask for.
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(bounds.width(), bounds.height());
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        if(selected) {
            canvas.drawRect(boundsF, selectedFillPaint);
            canvas.drawRect(boundsF, selectedStrokePaint);
        }else {
            canvas.drawRect(boundsF, normalFillPaint);
            canvas.drawRect(boundsF, normalStrokePaint);
        }

        // The text area is inset by 3 dp on every side.
        float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textPadding, displayMetrics);
        float textHeight = (boundsF.bottom - boundsF.top) - (2 * padding);
        float textWidth = (boundsF.right - boundsF.left) - (2 * padding);

        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        float ascent = metrics.ascent;
        float descent = metrics.descent;

        float xOffset = boundsF.left + padding;
        // Subtracting the negative ascent places the first baseline so the top of the tallest
        // glyphs sits right at the padding.
        float yOffset = boundsF.top + padding - ascent;

        // Number of whole lines that fit; e.g. 28 px of text height with ascent -20 and descent 5
        // fits floor(28 / 25) = 1 line, and a box shorter than one line draws no text.
        int maxLineCount = (int) Math.floor(textHeight / (-ascent + descent));

        if(maxLineCount > 0) {
            TextLayoutUtils.drawWrappedLines(canvas, text, xOffset, yOffset, (int) textWidth,
                    maxLineCount, 0, textPaint);
        }
    }

    public final int getAppointmentId() {
        return appointmentId;
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        invalidate();
    }

    /**
     * No redraw here; CalendarView invalidates itself right after deselecting the other
     * appointments.
     */
    public final void deselect() {
        selected = false;
        touchDownX = 0;
    }

    public final void setCalendarCellDayListener(CalendarDayListener listener) {
        dayListener = listener;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch-down is recorded only when the point lies inside this appointment. The method
        // returns false, so the owner keeps offering the event to the other appointments.
        if(boundsF.contains(event.getX(), event.getY())) {
            touchDownTime = System.currentTimeMillis();
            touchDownX = event.getRawX();
            touchDown = true;
        }

        return false;
    }

    @Override
    public final boolean shouldInterceptTouch(MotionEvent event) {
        boolean taken = true;

        // A tap needs all three: elapsed time under clickTimeout, a recorded touch-down, and raw-X
        // drift within the slop. E.g. at density 2 a release 15 px away after 200 ms counts, while
        // one 25 px away does not.
        long touchDuration = System.currentTimeMillis() - touchDownTime;
        boolean withinClickTimeout = touchDuration < clickTimeout;
        float touchSlop = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, touchSlopDp,
                displayMetrics);
        float touchDistance = Math.abs(event.getRawX() - touchDownX);
        boolean tapped = touchDistance <= touchSlop;

        if(withinClickTimeout && touchDown && tapped) {
            // Tapping an already selected appointment reports state true; the first tap selects
            // it, redraws it and reports false.
            if(selected) {
                if(dayListener != null) dayListener.onSelectionChanged(appointmentId, true);
            }else {
                selected = true;
                invalidate();
                if(dayListener != null) dayListener.onSelectionChanged(appointmentId, false);
            }
        }else {
            // A failed test also clears touchDown, so a later event cannot reuse the old
            // touch-down.
            taken = false;
            touchDown = false;
        }

        return taken;
    }
}
