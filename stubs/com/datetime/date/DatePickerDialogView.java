// Stand-in for the date picker library's DatePickerDialogView: a date dialog that reports the picked date (month 0-based).
package com.datetime.date;

import android.content.Context;
import android.widget.DatePicker;

public class DatePickerDialogView extends b_2 {
    /** strings and options style the original dialog; the platform dialog keeps its own look. */
    public DatePickerDialogView(Context context, DatePickerCallback callback, int year, int month, int day, Object strings, Object options) {
        this(context, new Relay(callback), year, month, day);
    }

    private DatePickerDialogView(Context context, Relay relay, int year, int month, int day) {
        super(context, relay, year, month, day);
        relay.dialog = this;
    }

    private static final class Relay implements OnDateSetListener {
        final DatePickerCallback callback;
        DatePickerDialogView dialog;

        Relay(DatePickerCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            callback.onDateSet(dialog, year, month, day);
        }
    }
}
