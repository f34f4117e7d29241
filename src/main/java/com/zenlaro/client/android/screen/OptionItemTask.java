/*
 * Converts an edited form item into the value carried by event 244, choosing the payload by the
 * item's type. For a string item with code 10, it first clears the saved push-service data and
 * cancels the listener alarm.
 */
package com.zenlaro.client.android.screen;

import com.bridelin.zenlaro.client.event.Value;
import com.bridelin.zenlaro.client.form.events.IndexedValue;
import com.bridelin.zenlaro.client.form.items.ConditionalItem;
import com.bridelin.zenlaro.client.form.items.FormItem;
import com.bridelin.zenlaro.client.form.items.InputItem;
import com.bridelin.zenlaro.client.form.items.OptionItem;
import com.bridelin.zenlaro.client.form.items.StringItem;
import com.zenlaro.client.android.app.ClientProxy;
import com.zenlaro.client.android.push.PushSettings;

/**
 * Runs on a background thread started by onResult. It turns the edited item into an
 * IndexedValue and posts event 244.
 */
final class OptionItemTask implements Runnable {
  /**
   * The screen is used only to post the resulting event; the item is read but not modified.
   */
  final OptionScreen screen;
  final FormItem item;


  OptionItemTask(final OptionScreen waiting, final FormItem i) {
    screen = waiting;
    item = i;
  }


  @Override
  public void run() {
    // Stays null when the item matches none of the four types, and a Value wrapping null is still
    // posted.
    IndexedValue value = null;
    // The checks run in order, so the first matching type decides the payload.
    if (item instanceof StringItem) {
      // Code 10 resets the stored push fields to zero or empty values and cancels the alarm before
      // its null value is posted.
      if (item.code == 10) {
        PushSettings.savePushServiceData(ClientProxy.getInstance().host.getBaseContext(), 0L, "", 0L, 0, 0);
        PushSettings.cancelListenerAlarm(ClientProxy.getInstance().host.getBaseContext());
      }
      value = new IndexedValue(item.code, null);
    } else if (item instanceof ConditionalItem) {
      value = new IndexedValue(item.code, ((ConditionalItem) item).descriptor);
    } else if (item instanceof OptionItem) {
      value = new IndexedValue(item.code, ((OptionItem) item).answer);
    } else if (item instanceof InputItem) {
      value = new IndexedValue(item.code, ((InputItem) item).value);
    }

    // Posting happens on this background thread, not on the thread that called onResult.
    screen.postEvent(244, new Value(value));
  }
}
