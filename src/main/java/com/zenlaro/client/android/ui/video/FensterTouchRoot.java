/*
 * Frame layout that tells a TouchReceiver about user touches, throttled to one notification per
 * second at most. Every touch is still dispatched to its children as usual.
 */
package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public final class FensterTouchRoot extends FrameLayout
{
  /**
   * Time of the last notification on the elapsedRealtime clock; it starts at 0.
   */
  private long lastTouchTime;
  private TouchReceiver touchReceiver;

  public FensterTouchRoot(Context paramContext)
  {
    super(paramContext);
  }

  public FensterTouchRoot(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public FensterTouchRoot(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public final boolean dispatchTouchEvent(MotionEvent paramMotionEvent)
  {
    if (touchReceiver != null)
    {
      // elapsedRealtime is monotonic, so wall-clock changes don't affect the throttle. After a
      // notification at 5000 ms, a touch at 5500 is skipped and one at 6001 notifies, since the
      // gap must exceed 1000 ms.
      long l = SystemClock.elapsedRealtime();
      // notify the receiver at most once per second
      if (l - lastTouchTime > 1000L)
      {
        lastTouchTime = l;
        touchReceiver.onTouchReceived();
      }
    }
    return super.dispatchTouchEvent(paramMotionEvent);
  }

  public final void setOnTouchReceiver(TouchReceiver paramTouchReceiver)
  {
    // Passing null turns notification off.
    touchReceiver = paramTouchReceiver;
  }
}
