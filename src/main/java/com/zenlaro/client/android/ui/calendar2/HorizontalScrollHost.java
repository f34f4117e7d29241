/*
 * A horizontal scroll container that keeps HorizontalScrollView's own touch interception;
 * MonthCalendarView wraps its appointment view in one inside a vertical scroll view.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public final class HorizontalScrollHost extends HorizontalScrollView {
  public HorizontalScrollHost(Context context) {
    super(context);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    return super.onInterceptTouchEvent(event);
  }
}
