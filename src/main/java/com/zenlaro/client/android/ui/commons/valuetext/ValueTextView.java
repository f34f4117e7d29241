/*
 * TextView that cannot take focus and is at least Dimens.sideMenuWidth high.
 * setValueChangeListener replaces any earlier click listener with one that reports the current
 * text to the given callback.
 */
package com.zenlaro.client.android.ui.commons.valuetext;

import android.content.Context;
import android.widget.TextView;

import com.zenlaro.client.android.ui.Dimens;
import com.zenlaro.client.android.ui.commons.ValueCallback3;

public class ValueTextView extends TextView {

  public ValueTextView(Context context) {
    super(context);
    setFocusable(false);
    setFocusableInTouchMode(false);
    setMinimumHeight(Dimens.sideMenuWidth);
  }

  public void setValueChangeListener(ValueCallback3 onValueChangeListener) {
    setOnClickListener(new ValueClickListener(this, onValueChangeListener));
  }
}
