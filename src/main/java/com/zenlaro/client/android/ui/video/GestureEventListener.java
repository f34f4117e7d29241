package com.zenlaro.client.android.ui.video;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/** Turns the detector's taps and scrolls into {@link FensterEventsListener} calls; moves below the touch slop are ignored. */
final class GestureEventListener extends GestureDetector.SimpleOnGestureListener
{
  private final FensterEventsListener listener;
  private final int touchSlop;

  GestureEventListener(FensterEventsListener listener, ViewConfiguration configuration)
  {
    this.listener = listener;
    this.touchSlop = configuration.getScaledTouchSlop();
  }

  @Override
  public boolean onDown(MotionEvent e)
  {
    return true;
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e)
  {
    listener.onTap();
    return true;
  }

  @Override
  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
  {
    if (e1 == null)
      return false;
    float dx = e2.getX() - e1.getX();
    float dy = e2.getY() - e1.getY();
    if (Math.abs(dx) > Math.abs(dy))
    {
      if (Math.abs(dx) > touchSlop)
        listener.onHorizontalScroll(e2, dx);
    }
    else if (Math.abs(dy) > touchSlop)
      listener.onVerticalScroll(e2, dy);
    return true;
  }
}
