/*
 * Abstract read-only text field holding a date, a time or both, chosen by the constraint byte, in
 * one Calendar that it shows as formatted text. setValue loads a value and styling, and taps,
 * clicks or center and space keys open a picker dialog built by showPicker. Each picker reports
 * back through a callback (setDate, setTime, onDateTimeChanged or a), which sets dateSet, updates
 * the calendar and reformats the text. Typing is blocked, so the picker is the only way to change
 * the value.
 */
package com.zenlaro.client.android.ui.commons.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.datetime.date.DatePickerCallback;
import com.datetime.date.DatePickerDialogView;
import com.datetime.time.RadialPickerLayout;
import com.datetime.time.TimePickerCallback;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.view.Paint2;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.util.DateUtils2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.calendar.CalendarFactory;
import com.zenlaro.client.android.ui.commons.edittext.CustomEditText;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public abstract class DateTimeEditText extends CustomEditText implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener, View.OnTouchListener, DatePickerCallback, TimePickerCallback, com.jzxiang.pickerview.d.a_2, DateTimeSetListener {
    private static final String TAG = DateTimeEditText.class.getSimpleName();
    /**
     * True once setValue gets a non-null date or any picker callback fires; while false
     * getDateAsString returns null.
     */
    public boolean dateSet;
    public PickerDialog pickerDialog;
    /**
     * Copies of the calendar's hour and minute, passed to the legacy date-time dialog; setValue,
     * setTime and onDateTimeChanged refresh them.
     */
    private int hour;
    private int minute;
    /**
     * Null until the first setValue; onTouch and onClick unbox it, so setValue must run before
     * they do.
     */
    public Boolean pickerEnabled = null;
    private String title = "";
    protected ValueCodec strings = ClientProxy.getInstance().textProvider;
    protected final byte constraint;
    private byte format;
    private ScreenListener keyHandler;
    private Paint2 primaryOptions;
    private Paint2 secondaryOptions;
    private ValueProvider bitmapSource;
    private ColorScheme optionsSource;
    private Color2 dialogFormat;
    private Locale locale;
    private final Calendar calendar;
    private Drawable icon;

    public DateTimeEditText(Context context, byte constraint, byte format, ValueProvider bitmapProvider, ScreenListener keyHandler, Paint2 options1, Paint2 options2, String title, ColorScheme optionsSource, Color2 dialogFormat) {
        super(context);
        this.constraint = constraint;
        this.format = format;
        this.keyHandler = keyHandler;
        this.primaryOptions = options1;
        this.secondaryOptions = options2;
        this.bitmapSource = bitmapProvider;
        this.title = title;
        this.optionsSource = optionsSource;
        this.dialogFormat = dialogFormat;
        setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
        // A null key listener makes the text non-editable while the view stays focusable and
        // clickable for the picker.
        setKeyListener(null);
        setCursorVisible(false);
        setClickable(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnTouchListener(this);
        this.locale = Locale.getDefault();
        // Default zone and locale; this one calendar instance is reused for every loaded or picked
        // value.
        this.calendar = Calendar.getInstance(TimeZone.getDefault(), this.locale);
        // 65: date, 66: time, 67: date and time
        switch (this.constraint) {
            case 65:
                this.icon = ViewStyler.createBitmapDrawable((Bitmap) this.bitmapSource.getDateIcon());
                break;
            case 66:
                this.icon = ViewStyler.createBitmapDrawable((Bitmap) this.bitmapSource.getTimeIcon());
                break;
            case 67:
                this.icon = ViewStyler.createBitmapDrawable((Bitmap) this.bitmapSource.getDateTimeIcon());
                break;
            // Any other constraint leaves icon null, and updateIcon then sets no drawable.
            default:
                break;
        }
        updateIcon();
    }

    public void setValue(Date date, String defaultText, boolean pickerEnabled, boolean isValid, int borderWidth, Color2 formatOptions, byte textAlignment, ColorScheme optionsSource, ValueProvider bitmapSource) {
        this.bitmapSource = bitmapSource;
        ViewStyler.applyEditTextStyleAndHeight(this, formatOptions, textAlignment);
        if (date != null) {
            this.calendar.setTime(date);
            // For date-only fields, fields 11, 12 and 13 (HOUR_OF_DAY, MINUTE, SECOND) are zeroed
            // so the value sits at midnight; milliseconds are left as given.
            if (this.constraint == 65) {
                this.calendar.set(11, 0);
                this.calendar.set(12, 0);
                this.calendar.set(13, 0);
            }
            this.dateSet = true;
        } else {
            // With no date the calendar takes CalendarFactory's time, so the picker opens there,
            // but the text stays empty.
            Calendar calendar = CalendarFactory.createCalendar();
            this.calendar.setTime(calendar.getTime());
            this.dateSet = false;
        }
        this.hour = this.calendar.get(11);
        this.minute = this.calendar.get(12);
        if (date == null) {
            setText("");
        } else {
            formatText();
        }
        // Editability and background are rebuilt only on the first call or when pickerEnabled
        // flips, so isValid and borderWidth take effect only then.
        if (this.pickerEnabled == null || this.pickerEnabled.booleanValue() != pickerEnabled) {
            this.pickerEnabled = Boolean.valueOf(pickerEnabled);
            ViewStyler.setEditable(this, pickerEnabled);
            ViewUtils.setBackground(this, ViewStyleFactory.createTextFieldDrawable(optionsSource, isValid, borderWidth, pickerEnabled));
        }
        ViewStyler.setStyledHint(defaultText, optionsSource.getHintColor(), this);
        // Click, focus and key listeners are attached here rather than in the constructor, so they
        // act only after the first setValue.
        setOnFocusChangeListener(this);
        setOnClickListener(this);
        setOnKeyListener(this);
    }

    public final void updateIcon() {
        if (this.icon != null) {
            setCompoundDrawablesWithIntrinsicBounds(null, null, this.icon, null);
        }
    }

    private void formatText() {
        String str = "";
        try {
            String dateAsString = getDateAsString();
            // Each constraint passes the formatted string through its own ValueCodec method, with
            // the format byte for date and date-time. Any exception, or an unknown constraint,
            // leaves the text empty.
            switch (this.constraint) {
                case 65:
                    str = this.strings.decryptWithKey(dateAsString, this.format);
                    break;
                case 66:
                    str = this.strings.resolve(dateAsString);
                    break;
                case 67:
                    str = this.strings.encrypt(dateAsString, this.format);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
        setText(str);
    }

    public final void dismissPicker() {
        if (this.pickerDialog != null && this.pickerDialog.isShowing()) {
            this.pickerDialog.dismiss();
        }
    }

    public int getConstraint() {
        return this.constraint;
    }

    @Override
    public void setTime(RadialPickerLayout view, int hourOfDay, int minute) {
        this.dateSet = true;
        this.calendar.set(11, hourOfDay);
        this.calendar.set(12, minute);
        this.hour = this.calendar.get(11);
        this.minute = this.calendar.get(12);
        formatText();
    }

    @Override
    public void setDate(DatePickerDialogView view, int year, int month, int day) {
        this.dateSet = true;
        this.calendar.set(year, month, day);
        formatText();
    }

    @Override
    public void onDateTimeChanged(DatePicker view, TimePicker view2, int year, int month, int day, int hour, int minute) {
        this.dateSet = true;
        this.calendar.set(year, month, day);
        this.calendar.set(11, hour);
        this.calendar.set(12, minute);
        this.hour = this.calendar.get(11);
        this.minute = this.calendar.get(12);
        formatText();
    }

    public String getDateAsString() {
        // Stays null when dateSet is false or the constraint is not 65, 66 or 67.
        String str = null;
        if (this.dateSet) {
            // The calendar's instant is passed through DateUtils2.toZone for the default zone,
            // then formatted with that same zone.
            Date localDate = DateUtils2.toZone(this.calendar.getTime(), TimeZone.getDefault());
            TimeZone timeZone = TimeZone.getDefault();
            switch (this.constraint) {
                case 65:
                    str = DateUtils2.formatDate(localDate, timeZone, false);
                    break;
                case 66:
                    str = DateUtils2.formatTime(localDate, timeZone, false);
                    break;
                case 67:
                    str = DateUtils2.formatDateTime(localDate, timeZone, false);
                    break;
                default:
                    break;
            }
        }
        return str;
    }

    public final void showPicker() {
        boolean is24HourFormat = DateUtils2.is24HourFormat(getContext());
        // The wheel picker is seeded with the calendar's current instant, so an unset field opens
        // at the time setValue took from CalendarFactory.
        long timeInMillis = this.calendar.getTimeInMillis();
        this.calendar.getTime();
        this.strings.decrypt("command-ok");
        // wheel picker from API 11 on, legacy dialogs below
        switch (this.constraint) {
            case 65:
                if (Build.VERSION.SDK_INT >= 11) {
                    this.pickerDialog = new PickerViewDialogWrapper(this, this.optionsSource, this.title, timeInMillis, com.jzxiang.pickerview.c.a_2.YEAR_MONTH_DAY, this.primaryOptions, this.secondaryOptions, this.dialogFormat);
                    break;
                }
                // get(1), get(2) and get(5) are YEAR, the zero-based MONTH and DAY_OF_MONTH.
                this.pickerDialog = new DatePickerDialogWrapper(getContext(), this, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5), this.strings, this.secondaryOptions, (byte) 0);
                break;
            case 66:
                if (Build.VERSION.SDK_INT >= 11) {
                    this.pickerDialog = new PickerViewDialogWrapper(this, this.optionsSource, this.title, timeInMillis, com.jzxiang.pickerview.c.a_2.HOURS_MINS, this.primaryOptions, this.secondaryOptions, this.dialogFormat);
                    break;
                }
                // Hour and minute come from fields 11 and 12; the 24-hour flag follows the device
                // setting read above.
                this.pickerDialog = new DatePickerDialogWrapper(getContext(), this, this.calendar.get(11), this.calendar.get(12), is24HourFormat, this.strings, this.secondaryOptions);
                break;
            case 67:
                if (Build.VERSION.SDK_INT >= 11) {
                    this.pickerDialog = new PickerViewDialogWrapper(this, this.optionsSource, this.title, timeInMillis, com.jzxiang.pickerview.c.a_2.ALL, this.primaryOptions, this.secondaryOptions, this.dialogFormat);
                    break;
                }
                this.pickerDialog = new DatePickerDialogWrapper(getContext(), this, this.calendar.get(1), this.calendar.get(2), this.calendar.get(5), this.hour, this.minute, is24HourFormat, this.strings, this.secondaryOptions);
                break;
            default:
                break;
        }
        // Any constraint other than 65, 66 or 67 leaves pickerDialog as it was, null on the first
        // call, so these calls require a valid constraint.
        this.pickerDialog.setCancelable();
        this.pickerDialog.setCanceledOnTouchOutside();
        // A new dismiss listener is made for each picker; on dismiss it clears focus unless a
        // hardware keyboard is present.
        this.pickerDialog.setOnDismissListener(new DialogDismissListener(this));
        this.pickerDialog.show();
    }

    @Override
    public void onClick(View view) {
        // Only an enabled field opens a picker, and each click builds a new dialog.
        if (this.pickerEnabled.booleanValue()) {
            showPicker();
        }
    }

    @Override
    public void onFocusChange(View view, boolean z) {
        if (z) {
            KeyboardUtils.hideKeyboard();
        }
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        boolean z = false;
        // In touch mode keys are not handled here, and false lets them pass on.
        if (!view.isInTouchMode()) {
            switch (i) {
                // Center (23) and space (62) click on ACTION_UP (1) and consume both down and up;
                // enter (66) goes to KeyboardUtils.handleEnterKey for every action.
                case 23:
                case 62:
                    if (keyEvent.getAction() == 1) {
                        performClick();
                    }
                    z = true;
                    break;
                case 66:
                    z = KeyboardUtils.handleEnterKey(view, keyEvent, this.keyHandler);
                    break;
                default:
                    break;
            }
        }
        return z;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A release on an enabled, unfocused field clicks at once; returning false lets the normal
        // touch handling, including focus, continue.
        if (motionEvent.getAction() == 1 && this.pickerEnabled.booleanValue() && !isFocused()) {
            performClick();
        }
        return false;
    }

    @Override
    public void a(com.jzxiang.pickerview.a_2 picker, long millis) {
        this.dateSet = true;
        this.calendar.setTime(new Date(millis));
        formatText();
    }
}
