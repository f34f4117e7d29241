/*
 * Adapts one of three dialog views, a date dialog, a time dialog or a combined date-time dialog,
 * to the PickerDialog interface, chosen by which constructor runs. Show, dismiss, cancel and
 * dismiss-listener calls are forwarded to the wrapped Dialog. The date and date-time constructors
 * store year, month and day, which getTimeInMillis2 turns into epoch milliseconds, while the
 * time-only form keeps the defaults.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.datetime.date.DatePickerCallback;
import com.datetime.date.DatePickerDialogView;
import com.datetime.date.DateTimePickerDialogView;
import com.datetime.time.TimePickerCallback;
import com.datetime.time.TimePickerDialogView;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.view.Paint2;

import java.util.GregorianCalendar;

public final class DatePickerDialogWrapper implements PickerDialog {
    private Dialog dialog;
    /**
     * Each starts at -1 so getTimeInMillis2 can tell that no date was stored.
     */
    private int year = -1;
    private int month = -1;
    private int day = -1;

    public DatePickerDialogWrapper(Context context, DatePickerCallback dateCallback, int year, int month, int day, ValueCodec strings, Paint2 secondaryOptions) {
        // The trailing byte only selects the overload; its value is never read.
        this(context, dateCallback, year, month, day, strings, secondaryOptions, (byte) 0);
    }

    public DatePickerDialogWrapper(Context context, TimePickerCallback timeCallback, int hour, int minute, boolean is24Hour, ValueCodec strings, Paint2 secondaryOptions) {
        this(context, timeCallback, hour, minute, is24Hour, strings, secondaryOptions, (byte) 0);
    }

    public DatePickerDialogWrapper(Context context, DatePickerCallback dateCallback, int year, int month, int day, ValueCodec strings, Paint2 secondaryOptions, byte b) {
        // The dialog view gets the same initial date that setDate stores; picks made later in the
        // dialog do not change the stored fields.
        this.dialog = new DatePickerDialogView(context, dateCallback, year, month, day, strings, secondaryOptions);
        setDate(year, month, day);
    }

    /**
     * Private, and reached only through the public time constructor; no date is stored here.
     */
    private DatePickerDialogWrapper(Context context, TimePickerCallback timeCallback, int hour, int minute, boolean is24Hour, ValueCodec strings, Paint2 secondaryOptions, byte b) {
        this.dialog = new TimePickerDialogView(context, timeCallback, hour, minute, is24Hour, strings, secondaryOptions);
    }

    public DatePickerDialogWrapper(Context context, DateTimeSetListener dateTimeCallback, int year, int month, int day, int hour, int minute, boolean is24Hour, ValueCodec strings, Paint2 secondaryOptions) {
        this.dialog = new DateTimePickerDialogView(context, dateTimeCallback, year, month, day, hour, minute, is24Hour, strings, secondaryOptions);
        setDate(year, month, day);
    }

    private void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public final void show() {
        this.dialog.show();
    }

    @Override
    public final void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dialog.setOnDismissListener(listener);
    }

    @Override
    public final boolean isShowing() {
        return this.dialog.isShowing();
    }

    @Override
    public final void dismiss() {
        this.dialog.dismiss();
    }

    @Override
    public final void setCancelable() {
        // The PickerDialog setters take no argument, so cancelling is always switched on here.
        this.dialog.setCancelable(true);
    }

    @Override
    public final void setCanceledOnTouchOutside() {
        this.dialog.setCanceledOnTouchOutside(true);
    }

    @Override
    public final long getTimeInMillis2() {
        // Any field below its first valid value (zero for the zero-based month, one otherwise)
        // yields -1. This includes the initial -1 of a wrapper built without a date.
        if (this.year <= 0 || this.month < 0 || this.day <= 0) {
            return -1;
        }
        // GregorianCalendar uses the default time zone with the time at midnight, and month counts
        // from zero, so month 0 is January.
        return new GregorianCalendar(this.year, this.month, this.day).getTimeInMillis();
    }
}
