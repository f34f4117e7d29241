/*
 * Button used as a table cell; it shows text, optionally with an icon in front, and gets a border
 * and colors that depend on its state. Clicks are handled directly: each click hides the soft
 * keyboard and reports this cell to the select listener. Only when the button is focusable is the
 * clicked view also passed to the value-change listener, with a null value. applyContent can be
 * called again to restyle a reused instance, and it also updates the focusable flag that onClick
 * checks. onKey never consumes key events.
 */
package com.zenlaro.client.android.ui.table.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.bridelin.zenlaro.client.model2.Color2;
import com.zenlaro.client.android.app.ViewUtils;
import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.TextMetrics;
import com.zenlaro.client.android.ui.ViewStyleFactory;
import com.zenlaro.client.android.ui.commons.ZenlaroCompoundButton;
import com.zenlaro.client.android.ui.commons.ValueCallback3;
import com.zenlaro.client.android.ui.table.TableCellCallback;
import com.zenlaro.client.android.ui.util.KeyboardUtils;
import com.zenlaro.client.android.ui.util.ViewSpanUtils;
import com.zenlaro.client.android.ui.util.ViewStyler;

public final class TableChoiceButton extends ZenlaroCompoundButton
    implements View.OnClickListener, View.OnKeyListener {
  private ValueCallback3 valueChangeListener;
  private TableCellCallback fieldSelectListener;
  private long lastClickTime = 0;
  /**
   * Holds the most recent focusable argument from the constructor or applyContent. onClick reads
   * it to decide whether the value-change listener is called.
   */
  private boolean focusable;

  /**
   * Constructor
   */
  public TableChoiceButton(Context context, Bitmap imageIcon, byte borderStyle, int[] colorScheme,
      Color2 overrideColor, byte roundnessStyle, String buttonText, boolean focusable) {
    super(context);

    // add state-based border
    this.focusable = focusable;
    // In this class the border drawable is built only here, from the constructor's focusable
    // argument.
    ViewUtils.setBackground(this,
                                           ViewStyleFactory.createBorderStateDrawable(borderStyle,
                                                                                      colorScheme,
                                                                                      focusable));

    // handle clicks directly, not focusable in touch mode
    this.setOnClickListener(this);
    // Because the button is not focusable in touch mode, the first tap fires onClick directly
    // instead of only moving focus to the button.
    this.setFocusableInTouchMode(false);
    this.setOnKeyListener(this);

    applyContent(imageIcon, borderStyle, colorScheme, overrideColor, roundnessStyle, buttonText,
                 focusable);
  }

  public final void applyContent(Bitmap image, byte borderStyle, int[] colorScheme,
      Color2 overrideColor, byte roundnessStyle, String buttonText, boolean focusable) {

    this.focusable = focusable;

    // show the image along with the text, if given
    if (image != null) {
      // With an icon, the top and bottom padding are half of what is used for text alone, using
      // integer division; for example, a chipPaddingY of 7 becomes 3.
      setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY / 2,
                 Dimens.badgePaddingX, Dimens.badgePaddingY / 2);

      // The icon bitmap is wrapped as a drawable and combined with the text into a single piece of
      // displayed text.
      setText(ViewSpanUtils.createIconText(buttonText,
                                           ViewStyler.createBitmapDrawable(image), this));

    } else {
      setPadding(Dimens.chipPaddingX, Dimens.chipPaddingY,
                 Dimens.badgePaddingX, Dimens.badgePaddingY);
      setText(buttonText);
    }
    setMinimumHeight(TextMetrics.textHeightMedium);
    ViewStyler
        .styleButtonWithState(this, borderStyle, colorScheme, overrideColor, roundnessStyle,
                              focusable);

    // if button is not focusable, set cursor invisible.
    setFocusable(focusable);
    setCursorVisible(focusable);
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
  public final void setId(int id) {
    super.setId(id);
  }

  @Override
  public final void onClick(View view) {
    // hide virtual keyboard if any
    KeyboardUtils.hideKeyboardFor(view);

    // confirm field selection
    if (fieldSelectListener != null) {
      fieldSelectListener.onCellClick(this);
    }


    // notify the value change listener only for focusable buttons
    if (view != null && view instanceof Button && this.focusable && this.valueChangeListener != null) {
      valueChangeListener.onValueBound(view, null);
    }
  }

  @Override
  public final boolean onKey(View view, int keyCode, KeyEvent keyEvent){
    // Returning false leaves every key event to the view's default handling.
    return false;
  }
}
