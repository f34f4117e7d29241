// Stand-in for the time picker library's TimePickerDialogView: a time dialog that reports the picked time.
package com.datetime.time;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

public class TimePickerDialogView extends TimePickerDialog {
    /** strings and options style the original dialog; the platform dialog keeps its own look. */
    public TimePickerDialogView(Context context, TimePickerCallback callback, int hour, int minute, boolean is24Hour, Object strings, Object options) {
        super(context, new Relay(callback, new RadialPickerLayout(context)), hour, minute, is24Hour);
    }

    private static final class Relay implements OnTimeSetListener {
        final TimePickerCallback callback;
        final RadialPickerLayout face;

        Relay(TimePickerCallback callback, RadialPickerLayout face) {
            this.callback = callback;
            this.face = face;
        }

        @Override
        public void onTimeSet(TimePicker view, int hour, int minute) {
            callback.a(face, hour, minute);
        }
    }
}
