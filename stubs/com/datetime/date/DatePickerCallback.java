// Stand-in for the date picker library's DatePickerCallback. Implementers override different forms; each form
// hands on to the next, so onDateSet -> a(b_2) -> setDate(b_2) -> setDate(DatePickerDialogView).
package com.datetime.date;

public interface DatePickerCallback {
    default void onDateSet(DatePickerDialogView view, int year, int month, int day) {
        a(view, year, month, day);
    }

    default void a(b_2 view, int year, int month, int day) {
        setDate(view, year, month, day);
    }

    default void setDate(b_2 view, int year, int month, int day) {
        if (view instanceof DatePickerDialogView) setDate((DatePickerDialogView) view, year, month, day);
    }

    default void setDate(DatePickerDialogView view, int year, int month, int day) {
    }
}
