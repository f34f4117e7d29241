/*
 * Date bar view with a previous button, a tappable date label and a next button, inflated from
 * calendar_date_selection. Button taps go to the DateSelectionListener; tapping the label opens a
 * picker dialog seeded from selectedDate, either a wheel picker from Honeycomb on or
 * DatePickerDialogWrapper before it, and both picker callbacks turn the choice into a Date for
 * onDateSelected. setDateText and setCurrentDayColor post their work to the label. An open wheel
 * picker's time is saved to the "wheelDialog" preferences on detach and reopened from them on a
 * configuration change.
 */
package com.zenlaro.client.android.ui.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.datetime.date.DatePickerCallback;
import com.datetime.date.DatePickerDialogView;
import com.bridelin.zenlaro.client.codec2.ValueCodec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.picker.DatePickerDialogWrapper;
import com.zenlaro.client.android.ui.commons.picker.PickerDialog;
import com.zenlaro.client.android.ui.commons.picker.PickerViewDialogWrapper;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.Calendar;
import java.util.Date;

public final class DatePickerView extends LinearLayout implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener, View.OnClickListener, DatePickerCallback, com.jzxiang.pickerview.d.a_2 {
    final TextView dateText;
    private final ZenlaroCompoundButton previousButton;
    private final ZenlaroCompoundButton nextButton;
    private final LinearLayout container;
    /**
     * Written only by the posted DateTextUpdater, together with the label text; the picker opens
     * at this date, so a setDateText update must have run before the label is tapped.
     */
    Date selectedDate;
    ColorScheme displayConfig;
    Color2 colors;
    /**
     * Non-null while a dialog opened here is alive; onDismiss and onCancel reset it, and onClick
     * refuses to open a second dialog until then.
     */
    private PickerDialog pickerDialog;
    private String title;
    private DateSelectionListener dateSelectionListener;
    private com.jzxiang.pickerview.c.a_2 pickerConfig;
    private Paint2 startLimit;
    private Paint2 endLimit;
    private Color2 theme;
    private ValueCodec preferences;

    public DatePickerView(Context context, Color2 textColor, ColorScheme displayConfig, ValueProvider valueProvider, Paint2 startLimit, Paint2 endLimit, Color2 theme, com.jzxiang.pickerview.c.a_2 pickerConfig, String title) {
        super(context);
        this.setOrientation(LinearLayout.VERTICAL);
        this.title = title;
        this.preferences = ClientProxy.getInstance().textProvider;
        this.displayConfig = displayConfig;
        this.colors = textColor;
        this.startLimit = startLimit;
        this.endLimit = endLimit;
        this.theme = theme;
        this.pickerConfig = pickerConfig;
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.container = (LinearLayout) inflater.inflate(R.layout.calendar_date_selection, null);
        this.previousButton = (ZenlaroCompoundButton) this.container.findViewById(R.id.CalendarDateSelectionPrevious);
        this.previousButton.setContentDescription("CAL_NEXT");
        ViewUtils.setBackground(this.previousButton, ViewStyleFactory.createBitmapStateDrawable((Bitmap) valueProvider.getPreviousIcon(false), (Bitmap) valueProvider.getPreviousIcon(true)));
        this.previousButton.setOnClickListener(this);
        this.dateText = (TextView) this.container.findViewById(R.id.CalendarDateSelectionDateText);
        this.dateText.setOnClickListener(this);
        ViewStyler.applyTextViewStyle(this.dateText, textColor, (byte) 2);
        this.nextButton = (ZenlaroCompoundButton) this.container.findViewById(R.id.CalendarDateSelectionNext);
        this.nextButton.setContentDescription("CAL_PREVIOUS");
        ViewUtils.setBackground(this.nextButton, ViewStyleFactory.createBitmapStateDrawable((Bitmap) valueProvider.getNextIcon(false), (Bitmap) valueProvider.getNextIcon(true)));
        this.nextButton.setOnClickListener(this);
        this.addView(this.container);
    }

    public final void dismissDialogIfShowing() {
        if (this.pickerDialog != null && this.pickerDialog.isShowing()) {
            this.pickerDialog.dismiss();
        }

    }

    public final void setDateSelectionListener(DateSelectionListener listener) {
        this.dateSelectionListener = listener;
    }

    public final void setDateText(Date newDate, String dateString) {
        // Posting defers the change to the label's message queue, so the text and selectedDate
        // update together on the UI thread rather than at once.
        this.dateText.post(new DateTextUpdater(this, dateString, newDate));
    }

    public final void setCurrentDayColor(boolean setRedColor) {
        this.dateText.post(new TextColorUpdater(this, setRedColor));
    }

    @Override
    public final void onClick(View view) {
        if (view.equals(this.previousButton)) {
            if (this.dateSelectionListener != null) {
                this.dateSelectionListener.onPreviousClicked(view);
                return;
            }
        } else if (view.equals(this.nextButton)) {
            if (this.dateSelectionListener != null) {
                this.dateSelectionListener.onNextClicked(view);
                return;
            }
        } else if (view.equals(this.dateText)) {
            // A dialog is already open, so the tap is ignored.
            if (this.pickerDialog != null) {
                return;
            }

            // Newer platforms get the wheel picker seeded with milliseconds; older ones get year,
            // zero-based month and day fields plus the preferences and only the start limit.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Calendar calendar = CalendarFactory.createCalendar();
                calendar.setTime(this.selectedDate);
                this.pickerDialog = new PickerViewDialogWrapper(this, this.displayConfig, this.title, calendar.getTimeInMillis(), this.pickerConfig, this.endLimit, this.startLimit, this.theme);
            } else {
                Calendar calendar = CalendarFactory.createCalendar();
                calendar.setTime(this.selectedDate);
                this.pickerDialog = new DatePickerDialogWrapper(this.getContext(), this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), this.preferences, this.startLimit);
            }

            // The dismiss listener is what clears pickerDialog, letting a later tap open a new
            // dialog.
            this.pickerDialog.setOnDismissListener(this);
            this.pickerDialog.show();
        }

    }

    @Override
    public final void onDateSet(DatePickerDialogView datePickerDialog, int year, int month, int day) {
        // The calendar starts at the current time and only year, month and day are replaced, so
        // the reported Date keeps the present time of day; month is zero-based as Calendar.set
        // expects. Requires a listener to have been set.
        Calendar chosenCal = CalendarFactory.createCalendar();
        chosenCal.set(year, month, day);
        this.dateSelectionListener.onDateSelected(chosenCal.getTime());
    }

    @Override
    public final void a(com.jzxiang.pickerview.a_2 dateTimeView, long millis) {
        Calendar chosenCal = CalendarFactory.createCalendar();
        chosenCal.setTimeInMillis(millis);
        this.dateSelectionListener.onDateSelected(chosenCal.getTime());
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        this.pickerDialog = null;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        this.pickerDialog = null;
    }

    @Override
    protected final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Reads the state saved by onDetachedFromWindow; the wheel picker is rebuilt at the saved
        // time only if a dialog was showing and a positive time was stored, which happens only for
        // PickerViewDialogWrapper because other dialogs store -1.
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("wheelDialog", Context.MODE_PRIVATE);
        boolean oldShowDialog = sharedPreferences.getBoolean("showDialog", false);
        long oldTimeMillis = sharedPreferences.getLong("timeMillis", -1L);
        if (oldShowDialog && oldTimeMillis > 0L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.pickerDialog = new PickerViewDialogWrapper(this, this.displayConfig, this.title, oldTimeMillis, this.pickerConfig, this.endLimit, this.startLimit, this.theme);
            this.pickerDialog.setOnDismissListener(this);
            this.pickerDialog.show();
        }

    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Records whether a dialog is up and, for the wheel picker only, its current time; -1
        // marks that no time was captured.
        boolean showDialog = this.pickerDialog != null && this.pickerDialog.isShowing();
        SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("wheelDialog", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        long timeMillis = -1L;
        if (showDialog && this.pickerDialog instanceof PickerViewDialogWrapper) {
            timeMillis = this.pickerDialog.getTimeInMillis2();
        }

        editor.putBoolean("showDialog", showDialog);
        editor.putLong("timeMillis", timeMillis);
        // apply writes the preferences asynchronously; the dialog is dismissed only after its
        // state has been captured.
        editor.apply();
        if (showDialog) {
            this.pickerDialog.dismiss();
        }

    }
}
