// Stand-in for the time picker library's TimePickerCallback. Implementers override either form; a() hands on to setTime().
package com.datetime.time;

public interface TimePickerCallback {
    default void a(RadialPickerLayout view, int hour, int minute) {
        setTime(view, hour, minute);
    }

    default void setTime(RadialPickerLayout view, int hour, int minute) {
    }
}
