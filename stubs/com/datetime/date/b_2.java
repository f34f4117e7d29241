// Stand-in for the date picker library's (obfuscated) date dialog base: a platform DatePickerDialog.
package com.datetime.date;

import android.app.DatePickerDialog;
import android.content.Context;

public abstract class b_2 extends DatePickerDialog {
    b_2(Context context, OnDateSetListener listener, int year, int month, int day) {
        super(context, listener, year, month, day);
    }
}
