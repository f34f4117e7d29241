/*
 * Builds a Calendar for the default time zone and locale, both read fresh on every call.
 */
package com.zenlaro.client.android.ui.calendar;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public final class CalendarFactory {
    public static Calendar createCalendar() {
        Locale locale = Locale.getDefault();
        return Calendar.getInstance(TimeZone.getDefault(), locale);
    }
}
