package com.zenlaro.client.android.ui.video;

import android.view.MotionEvent;

/** Gestures seen by {@link FensterGestureControllerView}. */
public interface FensterEventsListener
{
  void onTap();

  void onHorizontalScroll(MotionEvent event, float delta);

  void onVerticalScroll(MotionEvent event, float delta);
}
