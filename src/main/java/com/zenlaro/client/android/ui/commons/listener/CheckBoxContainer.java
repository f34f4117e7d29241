/*
 * Vertical LinearLayout that fills its parent and has the content description "CheckBoxContainer".
 * Its final addView and removeView overrides only delegate to LinearLayout and add no behaviour of
 * their own.
 */
package com.zenlaro.client.android.ui.commons.listener;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public final class CheckBoxContainer extends LinearLayout {

  public CheckBoxContainer(Context context) {
    super(context);
    this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    this.setOrientation(VERTICAL);
    this.setContentDescription("CheckBoxContainer");
  }

  @Override
  public final void addView(View view, int atIndex) {
    super.addView(view, atIndex);
  }

  @Override
  public final void removeView(View view) {
    super.removeView(view);
  }
}
