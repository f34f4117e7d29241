/*
 * A vertical ScrollView whose touch interception for ACTION_UP events is decided by
 * touchInterceptor, while every other action uses ScrollView's own logic. touchInterceptor has to
 * be set before an ACTION_UP reaches this view.
 */
package com.zenlaro.client.android.ui.calendar2;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

public final class InterceptingScrollView extends ScrollView {
  public TouchInterceptor touchInterceptor;
  public InterceptingScrollView(Context context) {
    super(context);
  }
  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
    case MotionEvent.ACTION_UP:
      return touchInterceptor.shouldInterceptTouch(event);
    default:
      return super.onInterceptTouchEvent(event);
    }
  }
}
