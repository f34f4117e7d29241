package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.view.View;

import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.zenlaro.client.android.screen.ScreenListener;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.commons.checkbox.HighlightCheckBoxItemView;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.util.KeyboardUtils;

/**
 * This class is adapt check box to table view
 */
public final class TableCheckBox extends HighlightCheckBoxItemView implements View.OnClickListener {
  private ValueCallback3 valueChangeListener;
  private TableCellCallback fieldSelectListener;
  private long lastFocusTime = 0;


  /**
   * Constructor
   */
  public TableCheckBox(Context context, boolean editable, boolean valueSelected,
      boolean highlightValue, ValueProvider valueProvider, ColorScheme colorScheme,
      ScreenListener listener) {
    super(context, editable, valueSelected, highlightValue, valueProvider, colorScheme,
          listener);
  }

  /**
   * initState
   *
   * @param editable      the editable to set
   * @param valueSelected the valueSelected to set
   */
  @Override
  public final void initState(boolean editable, boolean valueSelected) {
    // Reset for reuse, so the first focus event after initState is never treated as a quick
    // repeat.
    lastFocusTime = 0;
    super.initState(editable, valueSelected);

    // disable focusability of the check box button
    checkBoxButton.setFocusable(false);
    checkBoxButton.setFocusableInTouchMode(false);
    setFocusable(false);
    setFocusableInTouchMode(false);
    setOnFocusChangeListener(null);
    // Clicks on the inner button and on the row both go to the same onClick.
    checkBoxButton.setOnClickListener(this);
    setOnClickListener(this);
    setMinimumHeight(Dimens.sideMenuWidth);
  }

  /**
   * Adjust input state style specifically for table field
   *
   * @param editable      the editable to set
   * @param valueSelected the valueSelected to set
   */
  public final void applyCheckedState(boolean editable, boolean valueSelected) {
    setState(valueSelected);
    // The button's selected state carries editable, not the checked value.
    this.checkBoxButton.setSelected(editable);
  }

  /**
   * setValueChangeListener
   *
   * @param listener the listener to set
   */
  public final void setValueChangeListener(ValueCallback3 listener) {
    this.valueChangeListener = listener;
  }

  /**
   * setTableFieldSelectListener
   *
   * @param listener the listener to set
   */
  public final void setTableFieldSelectListener(TableCellCallback listener) {
    this.fieldSelectListener = listener;
  }

  @Override
  public final void onFocusChange(View view, boolean hasFocus) {
    // The timestamp is updated on every call, including focus loss. A gain within 300 ms of the
    // previous change is ignored; for example, calls at 1000 and 1250 ms drop the second.
    long now = System.currentTimeMillis();
    long timeSinceLastClick = now - lastFocusTime;
    // remember time of processing last change
    lastFocusTime = now;

    getClass().getSimpleName();
    new StringBuilder("onFocusChanged() view=").append(view).append(" delta= ")
        .append(timeSinceLastClick).append(" hasFocus=").append(hasFocus).append(" inTouchMode=")
        .append(view.isInTouchMode());

    // ignore focus changes that follow a previous change within 300 ms
    if (hasFocus && timeSinceLastClick > 300) {
      if (fieldSelectListener != null) {
        fieldSelectListener.onCellClick(this);
      }
      if (view != null && view.isInTouchMode()) {
        if (view.equals(checkBoxButton)) {
          // In touch mode, focus landing on the inner button is treated as a tap on it.
          this.onClick(checkBoxButton);
        }
      }
    }
  }

  /**
   * Implements onClick listener
   */
  @Override
  public final void onClick(View view) {
    // confirm field selection
    if (fieldSelectListener != null) {
      fieldSelectListener.onCellClick(this);
    }

    // The cell click is reported either way; toggling and the value notice happen only while
    // checked is set.
    if (view != null && checked) {
      KeyboardUtils.hideKeyboard();

      super.onClick(view);

      //propagate event
      if (valueChangeListener != null) {
        // Sends "X" or "", read after super.onClick has run.
        valueChangeListener.onValueBound(this, this.getFieldValue());
      }
    }
  }

  /**
   * Returns "X" when selected, otherwise an empty string.
   */
  private String getFieldValue() {
    return (this.isSelected() ? "X" : "");
  }
}
