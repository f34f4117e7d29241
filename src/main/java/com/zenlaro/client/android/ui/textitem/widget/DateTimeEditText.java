/*
 * A date/time text field that adds a single value listener on top of the inherited picker
 * behaviour. Each picker callback first lets the superclass apply the chosen date, time or
 * millisecond value. It then reports the field's current getDateAsString() text to the listener,
 * so the listener always sees the text after the update. The combined date-and-time callback also
 * drops focus on devices without a hardware keyboard before it notifies.
 */
package com.zenlaro.client.android.ui.textitem.widget;

import android.content.Context;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.datetime.time.RadialPickerLayout;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

public final class DateTimeEditText extends com.zenlaro.client.android.ui.commons.picker.DateTimeEditText implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Optional listener; every notification below is skipped while it is null. A later call to
     * setValueChangeListener replaces the earlier listener.
     */
    private ValueCallback3 valueListener;

    public DateTimeEditText(Context context, byte mode, byte validationType, ValueProvider textProvider,
            ScreenListener screenListener, Paint2 defaultPaint, Paint2 selectedPaint,
            String dateFormat, ColorScheme colorScheme, Color2 inactiveColor) {
        super(context, mode, validationType, textProvider, screenListener, defaultPaint, selectedPaint,
                dateFormat, colorScheme, inactiveColor);
    }

    public final void setValueChangeListener(ValueCallback3 callback) {
        this.valueListener = callback;
    }

    /**
     * onClick and onFocusChange only delegate to the superclass and are marked final, so
     * subclasses cannot change click or focus handling.
     */
    @Override
    public final void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        super.onFocusChange(v, hasFocus);
    }

    @Override
    public final void setDate(com.datetime.date.b_2 datePicker, int year, int month, int day) {
        // super.setDate runs first so that getDateAsString() already reflects the picked year,
        // month and day when the listener reads it.
        super.setDate(datePicker, year, month, day);
        if (this.valueListener != null) {
            this.valueListener.onValueBound(this, getDateAsString());
        }
    }

    @Override
    public final void setTime(RadialPickerLayout timePickerWatchface, int hourOfDay, int minute) {
        super.setTime(timePickerWatchface, hourOfDay, minute);
        if (this.valueListener != null) {
            this.valueListener.onValueBound(this, getDateAsString());
        }
    }

    @Override
    public final void onDateTimeChanged(DatePicker datePicker, TimePicker timePicker, int year,
            int month, int dayOfMonth, int hourOfDay, int minute) {
        super.onDateTimeChanged(datePicker, timePicker, year, month, dayOfMonth, hourOfDay, minute);
        
        // With only a soft keyboard, focus is cleared once a value is chosen. The listener is
        // still notified afterwards whether or not focus was dropped.
        if (!KeyboardUtils.hasHardwareKeyboard(this.getContext()))
        {
        	this.clearFocus();
        }
        
        if (this.valueListener != null) {
            this.valueListener.onValueBound(this, getDateAsString());
        }        
    }

    @Override
    public final void setTimeMillis(com.jzxiang.pickerview.a_2 timePicker, long millis) {
        super.setTimeMillis(timePicker, millis);
        if (this.valueListener != null) {
            this.valueListener.onValueBound(this, getDateAsString());
        }
    }
}
