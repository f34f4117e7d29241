/*
 * Callback that InterceptingScrollView asks whether to intercept an ACTION_UP touch event.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.view.MotionEvent;

public interface TouchInterceptor {
  public boolean shouldInterceptTouch(MotionEvent event);
}
