// Stand-in for the wheel picker library's (obfuscated) picker dialog: platform date/time pickers by type, reporting millis.
package com.jzxiang.pickerview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;
import java.util.Calendar;

public class a_2 extends DialogFragment {
    /** Showing. */
    public boolean a;
    /** Dismiss callback. */
    public com.jzxiang.pickerview.d.b_2 b;
    private b_2.Config config;
    private DatePicker datePicker;
    private TimePicker timePicker;

    public static a_2 a(b_2.Config config) {
        a_2 picker = new a_2();
        picker.config = config;
        return picker;
    }

    /** The picked (or else the starting) time in millis. */
    public long a() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(config.t != null ? config.t.millis : config.v);
        if (datePicker != null) cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            cal.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
            cal.set(Calendar.MINUTE, timePicker.getMinute());
        }
        if (config.a == com.jzxiang.pickerview.c.a_2.YEAR_MONTH) cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(a());
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        if (config.a != com.jzxiang.pickerview.c.a_2.HOURS_MINS) {
            datePicker = new DatePicker(getActivity());
            datePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            layout.addView(datePicker);
        }
        if (config.a == com.jzxiang.pickerview.c.a_2.ALL || config.a == com.jzxiang.pickerview.c.a_2.HOURS_MINS) {
            timePicker = new TimePicker(getActivity());
            timePicker.setHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setMinute(cal.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }
        String title = config.a == com.jzxiang.pickerview.c.a_2.WEEK_YEAR && config.e == null ? config.q : config.e;
        Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(layout)
                .setPositiveButton(config.d_3 != null ? config.d_3 : getString(android.R.string.ok), (d, which) -> {
                    if (config.u != null) config.u.setTimeMillis(this, a());
                })
                .setNegativeButton(config.c != null ? config.c : getString(android.R.string.cancel), null)
                .create();
        dialog.setCanceledOnTouchOutside(config.k);
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        a = true;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        a = false;
        if (b != null) b.a(dialog);
    }
}
