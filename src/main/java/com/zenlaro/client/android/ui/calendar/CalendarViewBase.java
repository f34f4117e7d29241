/*
 * Abstract calendar layout base that holds shared colors, date formats, locale-derived weekday
 * labels and an optional selectable date range for subclasses. The constructor stores its
 * collaborators, picks palette colors from viewMode and then calls initWeekdays, which fills
 * weekdayShortNames in first-day-of-week order and records where Sunday and Saturday fall in
 * weekRange. setRange stores day-truncated bounds and notifies the subclass through
 * onRangeChanged, while isDateDisabled tests a day against those bounds. Subclasses supply
 * onRangeChanged and getCurrentlySelectedDate.
 */
package com.zenlaro.client.android.ui.calendar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.ui.util.DensityBucket;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CalendarViewBase extends LinearLayout {
    public final int viewMode;
    public final SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
    public final SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    public final DisplayMetrics displayMetrics;
    public final CalendarActionListener calendarListener;
    public final ColorScheme viewConfig;
    public final ValueCodec valueCodec;
    public String[] weekdayShortNames;
    public MonthDisplayHelper monthHelper;
    public DatePickerView pickerView;
    protected String[] weekdayNames;
    protected int firstDayOfWeek;
    /**
     * weekRange[0] is the index of Sunday and weekRange[1] the index of Saturday within
     * weekdayShortNames; both are 0 until initWeekdays fills them.
     */
    public int[] weekRange = new int[2];
    public Color2 baseColor = Color2.BLACK;
    public Color2 primaryColor = Color2.BLACK;
    protected Color2 accentColor = Color2.BLACK;
    public Color2 backgroundColor = Color2.BLACK;
    public Color2 borderColor = Color2.BLACK;
    public boolean flag;
    /**
     * Read once at construction; initWeekdays uses it for the first day of the week and the
     * weekday names unless it falls back to English.
     */
    private Locale locale = Locale.getDefault();
    /**
     * Both bounds stay null until setRange receives two non-null dates; they are stored truncated
     * to midnight, so comparisons work per whole day.
     */
    private Date minDate;
    private Date maxDate;
    public byte mode;

    public CalendarViewBase(Context context, ColorScheme views, int styles, DisplayMetrics displayMetrics, CalendarActionListener listener, Color2 defaultColors, boolean useFlag, byte calendarMode) {
        super(context);
        this.calendarListener = listener;
        this.viewConfig = views;
        this.valueCodec = ClientProxy.getInstance().textProvider;
        this.viewMode = styles;
        this.displayMetrics = displayMetrics;
        this.baseColor = defaultColors;
        this.flag = useFlag;
        this.mode = calendarMode;
        // With viewMode 0 the switch is skipped, and background, primary, accent and border colors
        // keep their Color2.BLACK defaults; an unmatched value takes the default branch, which
        // sets the same colors as the TV branch.
        if (this.viewMode != 0) {
            switch (this.viewMode) {
                case DensityBucket.LOW:
                case DensityBucket.MEDIUM:
                    this.backgroundColor = new Color2((byte) 1, (byte) 0);
                    this.primaryColor = new Color2((byte) 1, (byte) 0);
                    this.accentColor = new Color2((byte) 3, (byte) 0);
                    this.borderColor = new Color2((byte) 0, (byte) 0);
                    break;
                case DensityBucket.HIGH:
                    this.backgroundColor = new Color2((byte) 1, (byte) 1);
                    this.primaryColor = new Color2((byte) 1, (byte) 1);
                    this.accentColor = new Color2((byte) 3, (byte) 1);
                    this.borderColor = new Color2((byte) 0, (byte) 0);
                    break;
                case DensityBucket.TV:
                    this.backgroundColor = new Color2((byte) 1, (byte) 1);
                    this.primaryColor = new Color2((byte) 1, (byte) 1);
                    this.accentColor = new Color2((byte) 3, (byte) 1);
                    this.borderColor = new Color2((byte) 0, (byte) 1);
                    break;
                case DensityBucket.XHIGH:
                case DensityBucket.XXHIGH:
                    this.backgroundColor = new Color2((byte) 1, (byte) 2);
                    this.primaryColor = new Color2((byte) 1, (byte) 2);
                    this.accentColor = new Color2((byte) 3, (byte) 2);
                    this.borderColor = new Color2((byte) 0, (byte) 2);
                    break;
                default:
                    this.backgroundColor = new Color2((byte) 1, (byte) 1);
                    this.primaryColor = new Color2((byte) 1, (byte) 1);
                    this.accentColor = new Color2((byte) 3, (byte) 1);
                    this.borderColor = new Color2((byte) 0, (byte) 1);
                    break;
            }
        }
        // Runs last because it reads the locale field, which its initializer sets before the
        // constructor body starts.
        this.initWeekdays();
    }

    private void initWeekdays() {
        Locale locale = this.locale;
        this.firstDayOfWeek = Calendar.getInstance(TimeZone.getDefault(), locale).getFirstDayOfWeek();
        DateFormatSymbols symbols = new DateFormatSymbols(this.locale);
        String[] shortWeekdaysPossiblyWithExtraEntry = symbols.getShortWeekdays();
        this.weekdayNames = symbols.getWeekdays();
        // getShortWeekdays is indexed by the Calendar day constants SUNDAY=1 through SATURDAY=7,
        // so a usable table has 8 entries (FRIDAY+2); null or any other length switches both the
        // labels and the first day of week to English.
        if (shortWeekdaysPossiblyWithExtraEntry == null || shortWeekdaysPossiblyWithExtraEntry.length != Calendar.FRIDAY + 2) {
            locale = Locale.ENGLISH;
            this.firstDayOfWeek = Calendar.getInstance(TimeZone.getDefault(), locale).getFirstDayOfWeek();
            symbols = new DateFormatSymbols(Locale.ENGLISH);
            shortWeekdaysPossiblyWithExtraEntry = symbols.getShortWeekdays();
            this.weekdayNames = symbols.getWeekdays();
        }
        int i = 0;
        this.weekdayShortNames = new String[(Calendar.SATURDAY)];
        // Copies from firstDayOfWeek up to Saturday. Example with Monday first (2): i runs 0 to 5,
        // taking entries 2 to 7, and leaves i at 6.
        for (; i <= this.weekdayShortNames.length - this.firstDayOfWeek; i++) {
            this.weekdayShortNames[i] = shortWeekdaysPossiblyWithExtraEntry[this.firstDayOfWeek + i];
        }
        if (this.firstDayOfWeek != Calendar.SUNDAY) {
            int nextDay = 1;
            // Wraps around from Sunday (entry 1) to fill the remaining slots; with Monday first,
            // slot 6 gets Sunday, giving Monday to Saturday followed by Sunday.
            for (; i < Calendar.SATURDAY; i++) {
                this.weekdayShortNames[i] = shortWeekdaysPossiblyWithExtraEntry[nextDay];
                nextDay++;
            }
            // Finds the weekend positions by comparing label text; with Monday first this yields
            // weekRange {6, 5}.
            for (i = 0; i < this.weekdayShortNames.length; i++) {
                if (StringUtils2.equalsNullSafe(this.weekdayShortNames[i], shortWeekdaysPossiblyWithExtraEntry[Calendar.SUNDAY])) {
                    this.weekRange[0] = i;
                }

                if (StringUtils2.equalsNullSafe(this.weekdayShortNames[i], shortWeekdaysPossiblyWithExtraEntry[Calendar.SATURDAY])) {
                    this.weekRange[1] = i;
                }
            }

        } else {
            // With Sunday first the labels are already in Calendar order, so Sunday is slot 0 and
            // Saturday slot 6.
            this.weekRange[0] = 0;
            this.weekRange[1] = Calendar.SATURDAY - 1;
        }
    }

    public final boolean isDateDisabled(Date date) {
        // Truncating first makes any time on a bound day count as inside the range; only days
        // strictly before minDate or after maxDate are disabled, and a null bound sets no limit on
        // that side.
        date = truncateToDay(date);
        return this.minDate != null && this.minDate.after(date) || this.maxDate != null && this.maxDate.before(date);
    }

    public static Date truncateToDay(Date date) {
        // Clears hour, minute, second and millisecond in the default time zone, giving local
        // midnight of the same day; each call makes its own Calendar.
        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);

        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public final void setRange(Date minDate, Date maxDate) {
        // Bounds change only when both dates are given; if either is null the previous bounds
        // stay, yet onRangeChanged still fires.
        if (minDate != null && maxDate != null) {
            this.minDate = truncateToDay(minDate);
            this.maxDate = truncateToDay(maxDate);
        }

        this.onRangeChanged();
    }

    public abstract void onRangeChanged();

    public abstract Date getCurrentlySelectedDate();
}
