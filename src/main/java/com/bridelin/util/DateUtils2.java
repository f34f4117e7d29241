package com.bridelin.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.bridelin.zenlaro.client.event.ErrorHandler;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.OffsetTime;
import java.time.ZoneOffset;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {

    public static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * ISO 8601 parsing. With utc the text has no offset (a trailing 'Z' is allowed) and is read as
     * UTC; without, it must end in an offset such as "+02:00". Bad text throws a RuntimeException.
     */
    public static Date parseDateTime(final String text, final boolean utc) {
        return new Date((utc ? LocalDateTime.parse(stripZ(text)).toInstant(ZoneOffset.UTC) : OffsetDateTime.parse(text).toInstant()).toEpochMilli());
    }

    public static Date parseDate(final String text, final boolean utc) {
        if (utc) {
            return new Date(LocalDate.parse(stripZ(text)).atStartOfDay().toInstant(ZoneOffset.UTC).toEpochMilli());
        }
        final int pos = Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'));
        return parseDateTime(text.substring(0, pos) + "T00:00" + text.substring(pos), false);
    }

    /** A time of day is returned on 1970-01-01. */
    public static Date parseTime(final String text, final boolean utc) {
        return new Date(utc ? LocalTime.parse(stripZ(text)).toNanoOfDay() / 1000000L
                : OffsetTime.parse(text).atDate(LocalDate.ofEpochDay(0)).toInstant().toEpochMilli());
    }

    /** An ISO 8601 duration such as "PT1H30M", as a Date that many milliseconds after 1970. */
    public static Date parseDuration(final String text, final boolean utc) {
        return new Date(java.time.Duration.parse(text).toMillis());
    }

    /** True if parseDate reads the text as a UTC date. */
    public static boolean isDate(final String text) {
        try {
            return text != null && parseDate(text, true) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean isTime(final String text) {
        try {
            return text != null && parseTime(text, true) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** True for a year and month such as "2024-05". */
    public static boolean isValidYearMonth(final String text) {
        try {
            return text != null && java.time.YearMonth.parse(text) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The date text that isDate accepts, as yyyy-MM-dd. */
    public static String toIsoDate(final String text) {
        return LocalDate.parse(stripZ(text)).toString();
    }

    /** The time text that isTime accepts, as HH:mm; blank text is returned as it is. */
    public static String toIsoTime(final String text) {
        return text == null || text.trim().length() == 0 ? text
                : LocalTime.parse(stripZ(text)).format(java.time.format.DateTimeFormatter.ofPattern("HH:mm"));
    }

    public static boolean isDuration(final String text) {
        try {
            return text != null && parseDuration(text, true) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    private static String stripZ(final String text) {
        return text.endsWith("Z") ? text.substring(0, text.length() - 1) : text;
    }

    /** Shifts the date so that its UTC fields show the wall-clock time of the zone. */
    public static Date toZone(final Date date, final TimeZone zone) {
        return date == null ? null : new Date(date.getTime() + zone.getOffset(date.getTime()));
    }

    /** Formats the UTC fields of a date shifted by toZone; withOffset appends the zone's offset (none without a zone). */
    public static String formatDateTime(final Date date, final TimeZone zone, final boolean withOffset) {
        return format("yyyy-MM-dd'T'HH:mm:ss", date, zone, withOffset);
    }

    public static String formatDate(final Date date, final TimeZone zone, final boolean withOffset) {
        return format("yyyy-MM-dd", date, zone, withOffset);
    }

    public static String formatTime(final Date date, final TimeZone zone, final boolean withOffset) {
        return format("HH:mm:ss", date, zone, withOffset);
    }

    /** The inverse of parseDuration: the milliseconds after 1970 as an ISO 8601 duration. */
    public static String formatDuration(final Date date, final TimeZone zone, final boolean withOffset) {
        return java.time.Duration.ofMillis(date.getTime()).toString();
    }

    private static String format(final String pattern, final Date date, final TimeZone zone, final boolean withOffset) {
        final SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(UTC);
        String text = format.format(date);
        if (withOffset && zone != null) {
            text += ZoneOffset.ofTotalSeconds(zone.getOffset(date.getTime()) / 1000).getId();
        }
        return text;
    }

    /**
     * Parses the string as a date-time, time or date for type 67, 66 or 65, then converts it to
     * the device's default time zone. An empty text is no date yet and gives null; on a
     * RuntimeException it reports to errorHandler and returns null.
     */
    public static Date parseDate(
            final String stringToParse,
            final byte type,
            final ErrorHandler errorHandler) {
        Date date = null;
        if (stringToParse == null || stringToParse.isEmpty()) {
            return null;
        }
        try {
            Date dateToDetect = null;
            switch (type) {
                case 67:
                    dateToDetect = parseDateTime(stringToParse, true);
                    break;
                case 66:
                    dateToDetect = parseTime(stringToParse, true);
                    break;
                case 65:
                    dateToDetect = parseDate(stringToParse, true);
                    break;
            }
            date = toZone(dateToDetect, TimeZone.getDefault());
        } catch (RuntimeException e) {
            errorHandler.onError(e);
        }

        return date;
    }

    /**
     * Rewrites a time in 12-hour form with AM/PM when the device is not set to 24-hour. If parsing
     * fails, the input is returned unchanged.
     */
    public static String formatTime(final Context context, final String surveyedTime, final String surveyedTimeFormatString, final Locale targetLocale) {
        String time = surveyedTime;
        // if the device uses the 12 hour format, show AM/PM
        if (DateUtils2.is24HourFormat(context) == false) {
            // Parsing with Locale.UK keeps the digit form independent of the device locale.
            SimpleDateFormat date1 = new SimpleDateFormat(surveyedTimeFormatString, Locale.UK);
            try {
                Date parse = date1.parse(time);
                // Lowercasing turns HH into hh, a 12-hour clock. Example: "HH:mm" becomes "hh:mm
                // a", so 14:30 shows as 02:30 PM.
                time = new SimpleDateFormat(surveyedTimeFormatString.toLowerCase() + " a", targetLocale).format(parse);
            } catch (ParseException e) {
            }
        }
        return time;
    }

    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
