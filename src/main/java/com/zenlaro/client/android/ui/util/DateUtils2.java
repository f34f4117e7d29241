package com.zenlaro.client.android.ui.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.bridelin.zenlaro.client.event.ErrorHandler;
import com.bridelin.util.DateParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtils2 {

    /**
     * Parses the string as a date-time, time or date for type 67, 66 or 65, then converts it to
     * the device's default time zone. On a RuntimeException it reports to errorHandler and returns
     * null.
     */
    public static Date parseDate(
            final String stringToParse,
            final byte type,
            final ErrorHandler errorHandler) {
        Date date = null;
        try {
            Date dateToDetect = null;
            switch (type) {
                case 67:
                    dateToDetect = DateParser.parseDateTime(stringToParse, true);
                    break;
                case 66:
                    dateToDetect = DateParser.parseTime(stringToParse, true);
                    break;
                case 65:
                    dateToDetect = DateParser.parseDate(stringToParse, true);
                    break;
            }
            date = DateParser.toTimeZone(dateToDetect, TimeZone.getDefault());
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
