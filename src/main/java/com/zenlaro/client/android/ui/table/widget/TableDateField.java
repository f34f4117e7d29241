/*
 * Date and time input used as a table cell; the picker and the displayed text come from
 * DateTimeEditText. A value can be chosen in four ways: a date dialog, a time dialog, a combined
 * date-time picker or a millisecond picker. Each way first lets the superclass apply the value,
 * then reports the field's date string to the value-change listener. A click opens the picker
 * through the superclass only when pickerEnabled is set; otherwise it just reports the cell as
 * selected. On each focus gain the cell is reported, but the superclass is told only if more than
 * 300 ms have passed since the previous focus event. Outside touch mode, onKey moves focus between
 * cells with Tab and the direction pad.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.datetime.time.RadialPickerLayout;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;
import com.zenlaro.client.android.app.johndeere.R;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.picker.DateTimeEditText;
import com.zenlaro.client.android.ui.table.GridPoint;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.table.TableUtil;
import com.zenlaro.client.android.util.text.ViewTagUtil;

import java.util.Date;

public final class TableDateField extends DateTimeEditText
    implements View.OnClickListener, View.OnFocusChangeListener {
  private ValueCallback3 valueChangeListener;
  private TableCellCallback fieldSelectListener;
  /**
   * Time in milliseconds of the previous focus event. A value of zero means there has been none
   * since the last setValue, so the next focus gain always passes the 300 ms check.
   */
  private long lastFocusTime = 0;


  /**
   * Constructor
   */
  public TableDateField(Context context, byte dateStyle, byte pickerType,
      ValueProvider valueProvider, ScreenListener listener, Paint2 primaryButtonPaint,
      Paint2 secondaryButtonPaint, String fieldData, ColorScheme colorScheme,
      Color2 overrideColor) {

    super(context, dateStyle, pickerType, valueProvider, listener,
          primaryButtonPaint, secondaryButtonPaint, fieldData, colorScheme, overrideColor);
    // The field handles its own clicks, so onClick decides between opening the picker and only
    // selecting the cell.
    setOnClickListener(this);
  }

  /**
   * Setup date picker
   */
  @Override
  public final void setValue(Date initialValue, String fieldValue, boolean editable,
      boolean isValid, int badgeVariant, Color2 overrideColor, byte style,
      ColorScheme colorScheme, ValueProvider valueProvider) {
    super.setValue(initialValue, fieldValue, editable, isValid, badgeVariant,
                   overrideColor, style, colorScheme,
                   valueProvider);
    // reset focus timing since view is reused.
    lastFocusTime = 0;
  }

  /**
   * Date has been changed - notify the value change listener
   *
   * @param dialog      the date picker
   * @param year        the year that was set
   * @param monthOfYear the month that was set
   * @param dayOfMonth  the day of the month that was set
   */
  @Override
  public final void setDate(com.datetime.date.b_2 dialog, int year, int monthOfYear,
      int dayOfMonth) {
    // The superclass handles the new date before the listener runs, so the listener reads the date
    // string produced after that handling.
    super.setDate(dialog, year, monthOfYear, dayOfMonth);

    // propagate event
    if (valueChangeListener != null) {
      valueChangeListener.onValueBound(this, this.getDateAsString());
    }
  }

  @Override
  public final void setTime(RadialPickerLayout view, int hour, int minute) {
    super.setTime(view, hour, minute);

    // propagate event
    if (valueChangeListener != null) {
      // The same order applies here: the superclass handles the time first, then the listener is
      // notified.
      valueChangeListener.onValueBound(this, this.getDateAsString());
    }
  }

  @Override
  public final void onDateTimeChanged(DatePicker view, TimePicker timeView, int year, int monthOfYear,
      int dayOfMonth, int hour, int minute) {
    super.onDateTimeChanged(view, timeView, year, monthOfYear, dayOfMonth, hour, minute);

    // propagate event
    if (valueChangeListener != null) {
      valueChangeListener.onValueBound(this, this.getDateAsString());
    }
  }

  @Override
  public final void setTimeMillis(com.jzxiang.pickerview.a_2 view, long time) {
    super.setTimeMillis(view, time);

    // propagate event
    if (valueChangeListener != null) {
      valueChangeListener.onValueBound(this, this.getDateAsString());
    }
  }

  /**
   * setValueChangeListener
   *
   * @param valueChangeListener the valueChangeListener to set
   */
  public final void setValueChangeListener(ValueCallback3 valueChangeListener) {
    this.valueChangeListener = valueChangeListener;
  }

  /**
   * setTableFieldSelectListener
   *
   * @param fieldSelectListener the fieldSelectListener to set
   */
  public final void setTableFieldSelectListener(TableCellCallback fieldSelectListener) {
    this.fieldSelectListener = fieldSelectListener;
  }


  @Override
  public final void onClick(View view) {
    getClass().getSimpleName();
    new StringBuilder("onClick() view=").append(view);

    // check edit status of superclass
    if (!pickerEnabled) {
      // simulate selection event
      if (fieldSelectListener != null) {
        // With the picker disabled, a click only reports the cell as selected; no picker opens.
        fieldSelectListener.onCellClick(this);
      }
    } else {
      // call superclass method
      super.onClick(view);
    }
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    long now = System.currentTimeMillis();
    // The timestamp is updated on every focus event, both gains and losses, so a loss followed
    // quickly by a gain also falls within the 300 ms window.
    long timeSinceLastClick = now - lastFocusTime;
    // remember time of processing last change
    lastFocusTime = now;

    getClass().getSimpleName();
    new StringBuilder("onFocusChanged() view=").append(view).append(" delta= ")
        .append(timeSinceLastClick).append(" hasFocus=").append(hasFocus).append(" inTouchMode=")
        .append(view.isInTouchMode());

    // process focus change
    if (hasFocus) {
      // simulate selection event

      if (fieldSelectListener != null) {
        // The cell is reported on every focus gain, even one that arrives inside the 300 ms
        // window.
        fieldSelectListener.onCellClick(this);
      }

      // ignore focus changes that follow a previous change within 300 ms
      if (timeSinceLastClick > 300) {
        // For example, focus events at 1000 ms and 1200 ms give a delta of 200, so the second gain
        // still reports the cell but is not passed to the superclass.
        super.onFocusChange(view, hasFocus);
      }
    }
  }

  /**
   * Handles navigation keys when the view is not in touch mode.
   */
  @Override
  public final boolean onKey(View view, int keycode, KeyEvent keyEvent) {
    boolean result = false;
    // In touch mode no key is handled here, and false is returned for all keys.
    if (!view.isInTouchMode()) {
      switch (keycode) {
        case KeyEvent.KEYCODE_TAB:
          // Focus moves only on the key-down action; the matching up action is consumed by
          // returning true, so it triggers nothing else.
          if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            // directly select cell at position
            GridPoint cellAttribute = (GridPoint)view.getTag();
            if (cellAttribute != null) {
              result = TableUtil.focusNextCell(view, cellAttribute, fieldSelectListener);
            } else {
              result = super.onKey(view, keycode, keyEvent);
            }
          } else {
            result = true;
          }
          break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
          // While the picker dialog is showing, arrow keys go to the superclass so they move the
          // selection inside the dialog.
          if (pickerDialog != null && pickerDialog.isShowing()) {
            // hand over to super class to manage selection movements
            result = super.onKey(view, keycode, keyEvent);
          } else {
            if (keyEvent.getAction() != KeyEvent.ACTION_UP) {

              // find next focusable
              View nextView = FocusFinder.getInstance().
                  findNextFocus(ViewTagUtil.findAncestorWithTag(this, R.id.tag_question_view),
                                this, View.FOCUS_DOWN);
              if (nextView != null) {
                nextView.requestFocus();
              }
              // The key is consumed even when no view is found below, so focus stays on this
              // field.
              result = true;
            } else {
              result = true;
            }
          }
          break;
        case KeyEvent.KEYCODE_DPAD_UP:
          if (pickerDialog != null && pickerDialog.isShowing()) {
            // hand over to super class to manage selection movements
            result = super.onKey(view, keycode, keyEvent);
          }
          // When no dialog is showing, result stays false for DPAD_UP, which leaves upward
          // movement to the default handling.
          break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
          if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            // find next focusable
            View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
                                                                        .findAncestorWithTag(
                                                                            this,
                                                                            R.id.tag_question_view),
                                                                    this, View.FOCUS_LEFT);
            if (nextView != null) {
              // A view tagged as a field dummy is not given focus when moving left, so focus stays
              // on this field.
              if (nextView.getTag(R.id.tag_field_dummy) == null) {
                nextView.requestFocus();
              }
            }
            result = true;
          } else {
            result = true;
          }
          break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
          if (keyEvent.getAction() != KeyEvent.ACTION_UP) {
            // find next focusable
            View nextView = FocusFinder.getInstance().findNextFocus(ViewTagUtil
                                                                        .findAncestorWithTag(
                                                                            this,
                                                                            R.id.tag_question_view),
                                                                    this, View.FOCUS_RIGHT);
            if (nextView != null) {
              nextView.requestFocus();
            }
            result = true;
          } else {
            result = true;
          }
          break;
        default:
          // All other keys go to the superclass outside touch mode.
          result = super.onKey(view, keycode, keyEvent);
          break;
      }
    }
    return result;
  }
}
