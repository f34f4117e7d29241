/*
 * Shows one selected day: a date picker header and, below it, a CalendarView of that day's
 * appointments inside nested vertical and horizontal scroll containers. Every change of day,
 * whether from the picker, the next/previous callbacks or the d-pad key listener, ends in
 * rebuildMonth, which clears and recreates all child views. The selected date is held as
 * monthHelper's year and month plus selectedDay. Navigation edits these first, builds the target
 * date from them, and restores them if that date is disabled.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.MonthDisplayHelper;
import android.view.View;
import android.widget.LinearLayout;

import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.movelet.screen.model.CalendarModel;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.calendar.CalendarActionListener;
import com.zenlaro.client.android.ui.calendar.CalendarFactory;
import com.zenlaro.client.android.ui.calendar.CalendarViewBase;
import com.zenlaro.client.android.ui.calendar.DatePickerView;
import com.zenlaro.client.android.ui.calendar.DateSelectionListener;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.util.IntPair;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class MonthCalendarView extends CalendarViewBase implements IntPickListener, DateSelectionListener {
  
  private CalendarView appointmentList;
  private InterceptingScrollView scrollView;
  
  /**
   * Day of month, starting at 1, of the selected date. It is paired with monthHelper's year and
   * zero-based month, and the three are read together whenever a Date is rebuilt.
   */
  private int selectedDay;
  /**
   * Locale read once, when the view is created. It is used for the calendars and the full date
   * text in rebuildMonth.
   */
  private Locale locale2 = Locale.getDefault();
  /**
   * Column width taken from columnSize.horizontal and passed to each CalendarView built in
   * rebuildMonth.
   */
  private int dayColumnWidth; 
  private CalendarModel model;

  public MonthCalendarView(Context context, CalendarModel model, IntPair columnSize, int itemHeight,
      DisplayMetrics metrics, Date date, CalendarActionListener callback, byte displayMode, boolean readOnly) {
    super(context, model.getColorScheme(), itemHeight, metrics, callback, model.getDefaultSize(), readOnly, displayMode);
    this.model = model;
    this.setOrientation(LinearLayout.VERTICAL);
    this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.WRAP_CONTENT));
    pickerView = new DatePickerView(getContext(), primaryColor, model.getColorScheme(), model.getValueProvider(),
        model.getFillPaint(), model.getStrokePaint(), model.getBorderColor(),
        com.jzxiang.pickerview.c.a_2.YEAR_MONTH_DAY, this.model.getTitle());
    pickerView.setDateSelectionListener(this);
    dayColumnWidth = columnSize.horizontal;
    // pickerView has to exist before this call, because rebuildMonth sets its text and adds it as
    // the first child.
    rebuildMonth(date);
  }
  
  public int getCurrentTimeYOffset() {
    return appointmentList.getCurrentTimeYOffset();
  }

  private void rebuildMonth(Date selectedDate) {
    // Clearing first keeps repeated rebuilds from stacking a second picker and scroll view under
    // the old ones.
    this.removeAllViews();

    Locale locale = locale2;
    Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), locale);
    calendar.setTime(selectedDate);
    // The weekStart value 2 equals Calendar.MONDAY, so month rows start on Monday. Months here are
    // zero-based, as in java.util.Calendar.
    monthHelper = new MonthDisplayHelper(calendar.get(Calendar.YEAR),
        calendar.get(Calendar.MONTH), 2);
    selectedDay = calendar.get(Calendar.DATE);
    pickerView.setDateText(selectedDate, SimpleDateFormat.getDateInstance(DateFormat.FULL, locale2).format(selectedDate));
    this.addView(pickerView);

    getWidthOfNextPreviousButtons();
    monthHelper.getYear();
    monthHelper.getMonth();
    
    // The cache is keyed by year, zero-based month and day, all taken from monthHelper and
    // selectedDay as set just above.
    Appointment[] appointments = model.getCache().getAppointments(monthHelper.getYear(), monthHelper.getMonth(), selectedDay);
   
    boolean isToday = false;
    Calendar lastDay = Calendar.getInstance(TimeZone.getDefault(), locale2);
    // getCurrentlySelectedDay reads the monthHelper and selectedDay values just assigned, so this
    // is the selected date at midnight.
    lastDay.setTime(getCurrentlySelectedDay());
    int topYear, topMonth, topDay;
    topYear = lastDay.get(Calendar.YEAR);
    topMonth = lastDay.get(Calendar.MONTH);
    topDay = lastDay.get(Calendar.DAY_OF_MONTH);
    Calendar now = Calendar.getInstance(TimeZone.getDefault(), locale2);
    int day1, month1, year1;
    day1 = now.get(Calendar.DAY_OF_MONTH);
    month1 = now.get(Calendar.MONTH);
    year1 = now.get(Calendar.YEAR);
    // Only day, month and year are compared, so any time on today's date counts as today.
    if (day1 == topDay && month1 == topMonth && year1 == topYear) {
      isToday = true;
    }

    pickerView.setCurrentDayColor(isToday);
    
    appointmentList = new CalendarView(getContext(), displayMetrics, 
        dayColumnWidth, appointments, this, viewConfig, mode, isToday, model.getCache().getGroupedAppointments(monthHelper.getYear(), monthHelper.getMonth(), selectedDay));

    LinearLayout vLayout = new LinearLayout(getContext());
    vLayout.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
        LinearLayout.LayoutParams.FILL_PARENT));
    vLayout.setOrientation(LinearLayout.VERTICAL);
    
    scrollView = new InterceptingScrollView(getContext());
    // The CalendarView decides whether the vertical scroll view intercepts ACTION_UP events, so
    // taps can reach the appointments inside it.
    scrollView.touchInterceptor = appointmentList;
    HorizontalScrollHost horizontalScrollHost = new HorizontalScrollHost(getContext());
    horizontalScrollHost.addView(appointmentList);
    scrollView.addView(horizontalScrollHost);

    vLayout.addView(scrollView);
    this.addView(vLayout);
    
    // When flag is false, this view and its scroll containers take focus before their children,
    // and the key listener turns left and right d-pad presses into previous and next day.
    if (!flag) {
      horizontalScrollHost.setDescendantFocusability(LinearLayout.FOCUS_BEFORE_DESCENDANTS);
      scrollView.setDescendantFocusability(LinearLayout.FOCUS_BEFORE_DESCENDANTS);
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      
      this.setOnKeyListener(new MonthDayKeyListener(this));
    }
    
    this.invalidate();
  }
  
  /**
   * Decodes only the bounds of dialog_conf, so no pixels are allocated, and returns its height in
   * pixels.
   */
  private int getWidthOfNextPreviousButtons() {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeResource(getResources(), R.drawable.dialog_conf, options);
    return options.outHeight;
  }

  /**
   * Moves to the following day. Example: selectedDay 31 in a 31-day month advances monthHelper and
   * sets day 1. If the new date is disabled, the month step and the day are rolled back and the
   * rejected date's text goes to onTextChanged. Otherwise the view is rebuilt and onCancelled
   * fires.
   */
  @Override
  public void onNextClicked(View view) {
    KeyboardUtils.hideKeyboardFor(view);

    int oldSelectedDay = selectedDay;
    boolean goNextMonth = false;
    int maximum = monthHelper.getNumberOfDaysInMonth();
    
    if (selectedDay == maximum) {
      monthHelper.nextMonth();
      selectedDay = 1;
      goNextMonth = true;
    } else {
      selectedDay++;
    }

    // java.util.Calendar resolves fields only at getTime, so setting the month before the day
    // cannot overflow into the next month. Time-of-day fields stay as CalendarFactory produced
    // them.
    Calendar calendar = CalendarFactory.createCalendar();
    calendar.set(Calendar.YEAR, monthHelper.getYear());
    calendar.set(Calendar.MONTH, monthHelper.getMonth());
    calendar.set(Calendar.DATE, selectedDay);
    Date nextDay = calendar.getTime();
 
    if (isDateDisabled(nextDay)) {
      if (goNextMonth) {
        monthHelper.previousMonth();
      }
      selectedDay = oldSelectedDay;
      calendarListener.onTextChanged(dayFormat.format(nextDay));
    } else {
      rebuildMonth(nextDay);
      calendarListener.onCancelled();
    }
  }

  /**
   * Mirror of onNextClicked. From day 1, monthHelper steps back and selectedDay becomes that
   * month's length, for example March 1 to February 28 or 29. A disabled target rolls both back.
   */
  @Override
  public void onPreviousClicked(View view) {
    KeyboardUtils.hideKeyboardFor(view);
    int oldSelectedDay = selectedDay;
    
    boolean goPreviousMonth = false;
    if (selectedDay == 1) {
      monthHelper.previousMonth();
      selectedDay = monthHelper.getNumberOfDaysInMonth();
      goPreviousMonth = true;
    } else {
      selectedDay--;
    }

    Calendar calendar = CalendarFactory.createCalendar();
    calendar.set(Calendar.YEAR, monthHelper.getYear());
    calendar.set(Calendar.MONTH, monthHelper.getMonth());
    calendar.set(Calendar.DATE, selectedDay);
    Date nextDay = calendar.getTime();
    
    if (isDateDisabled(nextDay)) {
      if (goPreviousMonth) {
        monthHelper.nextMonth();
      }
      selectedDay = oldSelectedDay;
      calendarListener.onTextChanged(dayFormat.format(nextDay));
    } else {
      rebuildMonth(nextDay);
      calendarListener.onCancelled();
    }
  } 

  /**
   * Built on a CalendarFactory calendar, so the time of day comes from the factory.
   * getCurrentlySelectedDay, below, gives midnight in the default time zone.
   */
  @Override
  public Date getCurrentlySelectedDate() {
    Calendar calendar = CalendarFactory.createCalendar();
    calendar.set(Calendar.YEAR, monthHelper.getYear());
    calendar.set(Calendar.MONTH, monthHelper.getMonth());
    calendar.set(Calendar.DATE, selectedDay);
    return calendar.getTime();
  }
  
  public Date getCurrentlySelectedDay() {
    GregorianCalendar cal = new GregorianCalendar(monthHelper.getYear(), monthHelper.getMonth(), selectedDay);
    return cal.getTime();
  }

  /**
   * Called by pickerView through DateSelectionListener. A disabled date only reports its formatted
   * text and keeps the current day.
   */
  @Override
  public void onDateSelected(Date date) {
    if (isDateDisabled(date)) {  // invalid.
      calendarListener.onTextChanged(dayFormat.format(date));
    } else {
      rebuildMonth(date);
      calendarListener.onCancelled();
    }    
  }

  @Override
  public void onRangeChanged() {
    getCurrentlySelectedDay();
  }

  /**
   * Forwards the value to calendarListener.onPositionChanged without changing the selected day.
   */
  @Override
  public void onFirstValueChanged(int value) {
    calendarListener.onPositionChanged(value);
  }

  /**
   * Forwards the value to calendarListener.onFieldChanged.
   */
  @Override
  public void onSecondValueChanged(int value) {
    calendarListener.onFieldChanged(value);
  }
}
