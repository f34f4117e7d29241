/*
 * Click listener that passes the clicked view and the ValueTextView's text to a ValueCallback3.
 * The text is read at click time, not when the listener is created.
 */
package com.zenlaro.client.android.ui.commons.valuetext;

import android.view.View;

import com.zenlaro.client.android.ui.commons.ValueCallback3;

final class ValueClickListener implements View.OnClickListener {

  final ValueTextView textView;
  final ValueCallback3 callback;

  ValueClickListener(ValueTextView textView, ValueCallback3 callback) {
    this.textView = textView;
    this.callback = callback;
  }

  @Override
  public final void onClick(View view) {
    callback.onValueBound(view, textView.getText().toString());

  }
}
