/*
 * Builds the vertical list for one day. Below 30dp of top padding, if there is at least one
 * appointment and noEntries is false, it adds a single-line heading with dayString, a 2-pixel
 * separator, and then, for each appointment, an AppointmentItemView followed by a 1-pixel
 * separator. Otherwise the view holds nothing but its padding. Item views are also kept, in
 * display order, in the appointments list.
 */
package com.zenlaro.client.android.ui.calendar3;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridelin.zenlaro.client.appointment.model.Appointment;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.zenlaro.client.android.ui.calendar.IntPickListener;
import com.zenlaro.client.android.ui.util.DisplayUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AppointmentListView extends LinearLayout {

  private final List<AppointmentItemView> appointments;
  private final int padding;
  
  public AppointmentListView(Context context, Appointment[] appointments, String dayString, 
      IntPickListener listener, int minimumHeight, ColorScheme palette, Color2 dayColor,
      Color2 monthTextColor, boolean noEntries, Locale locale) {
    super(context);
    this.setOrientation(LinearLayout.VERTICAL);
    this.appointments = new ArrayList<AppointmentItemView>();
    this.padding = (int) DisplayUtils.dpToPx(10);
    // Top padding is three times the 10dp padding, that is 30dp. No other side is padded.
    this.setPadding(0, padding * 3, 0, 0);
 
    // A null or empty array, or noEntries set to true, leaves the list with no children at all.
    if (appointments != null && appointments.length > 0 && !noEntries) {
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      
      TextView textView = new TextView(context);
      textView.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, 
          LinearLayout.LayoutParams.WRAP_CONTENT));
      ViewStyler.applyTextStyleFull(textView, dayColor, (byte) 2, dayColor.argb);
      
      textView.setText(dayString);
      textView.setSingleLine(true);
      // A long day heading is cut off at the end with an ellipsis rather than wrapping.
      textView.setEllipsize(TextUtils.TruncateAt.END);
      
      this.addView(textView); 

      LinearLayout hLayout = new LinearLayout(getContext());
      hLayout.setLayoutParams(new LayoutParams(
          LinearLayout.LayoutParams.FILL_PARENT, 2));
      hLayout.setBackgroundColor(palette.getSeparatorColor());
      this.addView(hLayout);
      
      for (int i = 0; i < appointments.length; i++) {
        // Each item gets this list, the shared inflater, listener, palette and locale, and
        // monthTextColor as its text colour.
        AppointmentItemView item = new AppointmentItemView(this, context, appointments[i], 
            inflater, listener, minimumHeight, palette, monthTextColor, locale);
        this.appointments.add(item);
        this.addView(item);
        
        hLayout = new LinearLayout(context);
        hLayout.setLayoutParams(new LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
        hLayout.setBackgroundColor(palette.getSeparatorColor());
        this.addView(hLayout);
      }
    }
  }
}
