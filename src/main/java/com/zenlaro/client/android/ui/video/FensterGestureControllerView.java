/*
 * View that consumes every touch and passes it to a GestureDetector, which wraps a
 * GestureEventListener built from the supplied FensterEventsListener and the system view
 * configuration. setFensterEventsListener must run before the first touch, because the detector
 * exists only after that call.
 */
package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

public class FensterGestureControllerView extends View
{
  private GestureDetector gestureDetector;

  public FensterGestureControllerView(Context paramContext)
  {
    super(paramContext);
  }

  public FensterGestureControllerView(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public FensterGestureControllerView(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  protected void onFinishInflate()
  {
    super.onFinishInflate();
    // Runs only when the view is inflated from a layout, so a view built in code does not get
    // these flags here.
    setClickable(true);
    setFocusable(true);
  }

  public boolean onTouchEvent(MotionEvent paramMotionEvent)
  {
    // Returning true claims the whole gesture, so the detector also sees the moves and the up
    // event that follow the down.
    gestureDetector.onTouchEvent(paramMotionEvent);
    return true;
  }

  public void setFensterEventsListener(FensterEventsListener paramFensterEventsListener)
  {
    // Calling this again replaces the detector, dropping any gesture in progress with the old one.
    gestureDetector = new GestureDetector(getContext(), new GestureEventListener(paramFensterEventsListener, ViewConfiguration.get(getContext())));
  }
}
