/*
 * Builds the row for one appointment inside the inflated calendar_monthview_appointment layout: a
 * category-coloured strip, a text column, and a ">" marker that starts out invisible. Focus drives
 * how it looks. Gaining focus shows the marker, paints the column and marker with the focus
 * colour, and reports the appointment id to onFirstValueChanged. Losing focus makes both
 * transparent again. A click or a space key sends onSecondValueChanged, but only while the row is
 * focused, so an item is first focused and then activated.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.util.StringUtils2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.Locale;

public final class AppointmentItemView extends LinearLayout implements View.OnClickListener, 
  View.OnFocusChangeListener {

  final AppointmentListView list;
  
  final int appointmentId;
  
  /**
   * Mirrors this view's focus state. It is set in onFocusChange and read by onClick and
   * AppointmentItemKeyListener.
   */
  protected boolean focused;
  protected IntPickListener listener;
  /**
   * colorValue is the appointment's category and becomes the strip background. focusColor comes
   * from the palette and is painted behind the column and marker while focused.
   */
  protected int colorValue, focusColor;
  protected ColorScheme palette;
  
  private final LinearLayout parentLayout, bottomLayout, arrowLayout;
  private LinearLayout vertLayout;
  private final TextView textView, timeText;
  
  private final int padding, calieSmallPadding;
  private Locale locale;
  
  public AppointmentItemView(AppointmentListView list, Context context, Appointment appointment, 
      LayoutInflater inflater,
      IntPickListener listener, int minHeight, ColorScheme palette, Color2 color2,
      Locale locale) {
    super(context);
    this.focused = false;
    this.list = list;
    this.setFocusable(true);
    // Being focusable in touch mode means the first tap gives focus, so the click action, gated on
    // focused, fires on a later tap.
    this.setFocusableInTouchMode(true);
    this.locale = locale;

    this.appointmentId = appointment.getId();
    this.listener = listener;
    this.palette = palette;
    
    this.padding = (int) DisplayUtils.dpToPx(6);
    this.calieSmallPadding = (int) DisplayUtils.dpToPx(2);
    
    this.colorValue = appointment.getCategory();
    this.focusColor = palette.getFocusColor();
    
    this.setOnClickListener(this);
    this.setOnFocusChangeListener(this);
    
    bottomLayout = (LinearLayout) inflater.inflate(R.layout.calendar_monthview_appointment, null);
    // The strip, the text column and the marker are added to this inner layout in that order.
    arrowLayout = (LinearLayout) bottomLayout.findViewById(R.id.CalendarMonthViewAppointmentMainLayout);
    
    parentLayout = new LinearLayout(context);
    parentLayout.setOrientation(LinearLayout.HORIZONTAL);
    parentLayout.setLayoutParams(new LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    
    // The title and details line is built only for appointments that are not all-day. For all-day
    // ones parentLayout stays empty but is still added to the column.
    if (!appointment.isAllDay()) {
      
      TextView titleText = ViewStyleFactory.createStandardTextView();
      ViewStyler.applyTextDefaults(titleText, color2);
      titleText.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, 
          LinearLayout.LayoutParams.FILL_PARENT, 1));
      String subject = appointment.getTitle();
      titleText.setGravity(Gravity.BOTTOM | Gravity.CENTER);
      titleText.setText(subject);
      
      TextView detailsText = ViewStyleFactory.createStandardTextView();
      ViewStyler.applyTextDefaults(detailsText, color2);
      detailsText.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, 
          LinearLayout.LayoutParams.FILL_PARENT, 1));
      detailsText.setGravity(Gravity.TOP | Gravity.CENTER);
      String details = appointment.getText();
      boolean equals = StringUtils2.equalsNullSafe(subject, details);
      // The details get a " - " prefix and appear only when they differ from the title. Example:
      // title "Visit" with text "Room 2" shows " - Room 2", while text "Visit" shows an empty
      // string.
      detailsText.setText(!equals ? " - " + details : "");

      parentLayout.addView(titleText);      
      parentLayout.addView(detailsText);

      parentLayout.setOnKeyListener(new AppointmentRowKeyListener(this, list));
    }
       
    LinearLayout colorStrip = new LinearLayout(context);
    colorStrip.setLayoutParams(new LinearLayout.LayoutParams(
        (int) DisplayUtils.dpToPx(6), LinearLayout.LayoutParams.FILL_PARENT));
    colorStrip.setBackgroundColor(colorValue);
    arrowLayout.addView(colorStrip);
    
    vertLayout = new LinearLayout(context);
    vertLayout.setOrientation(LinearLayout.VERTICAL);
    // Zero width with weight 1 lets the text column take whatever width the strip and marker
    // leave.
    LayoutParams params = new LinearLayout.LayoutParams(
        0, 
        LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    params.gravity = Gravity.CENTER_VERTICAL;
    vertLayout.setLayoutParams(params);
    vertLayout.setMinimumHeight(minHeight);
    vertLayout.setGravity(Gravity.CENTER_VERTICAL);

    textView = ViewStyleFactory.createStandardTextView();
    // The main text line is styled from the appointment's colour and status and shows getText, the
    // same text used for the details above.
    ViewStyler.applyTextViewStyle(textView, appointment.getColour(), appointment.getStatus());
    
    LayoutParams params2 = new LinearLayout.LayoutParams(-1, -2);
    params2.gravity = Gravity.FILL_VERTICAL;
    this.textView.setLayoutParams(params2);
    
    textView.setText(appointment.getText());
    vertLayout.setPadding(padding, 0, padding, 0);
    
    vertLayout.addView(parentLayout);
    vertLayout.addView(textView);
    arrowLayout.addView(vertLayout);
    
    timeText = ViewStyleFactory.createStandardTextView();
    // The marker's text colour is a new Color2 built from the appointment colour's alpha, shade
    // and argb.
    ViewStyler.applyTextDefaults(timeText, 
        new Color2(appointment.getColour().alpha, appointment.getColour().shade, appointment.getColour().argb)); 
    // The marker is half the minimum row height wide. For example, minHeight 80 gives a 40-pixel
    // marker.
    LayoutParams params3 = new LinearLayout.LayoutParams(minHeight / 2, 
        LinearLayout.LayoutParams.FILL_PARENT);
    params3.gravity = Gravity.TOP;
    timeText.setLayoutParams(params3);
    timeText.setMinHeight(minHeight);
    timeText.setMinimumHeight(minHeight);
    timeText.setGravity(Gravity.CENTER_VERTICAL);
    timeText.setSingleLine(true);
    // INVISIBLE rather than GONE keeps the marker's width reserved, so the text column does not
    // shift when focus changes.
    timeText.setVisibility(View.INVISIBLE);
    timeText.setText(">");

    arrowLayout.addView(timeText);

    this.addView(bottomLayout);
    
    this.setOnKeyListener(new AppointmentItemKeyListener(this, list));
  }

  public int getAppointmentId() {
    return this.appointmentId;
  }

  /**
   * Only a click on an already focused row selects the appointment.
   */
  @Override
  public void onClick(View arg0) {
    if (focused) {
      listener.onSecondValueChanged(this.appointmentId);
    }
  }

  /**
   * The transparent colour is restored rather than cleared, so unfocused rows show whatever lies
   * behind them.
   */
  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    this.focused = hasFocus;
    if (hasFocus) {
      timeText.setVisibility(View.VISIBLE);
      vertLayout.setBackgroundColor(focusColor);
      timeText.setBackgroundColor(focusColor);
      listener.onFirstValueChanged(this.appointmentId);
    } else {
      timeText.setVisibility(View.INVISIBLE);
      vertLayout.setBackgroundColor(ViewUtils.getColor(this.getContext(), R.color.transparent));
      timeText.setBackgroundColor(ViewUtils.getColor(this.getContext(), R.color.transparent));
    }
  }
}
