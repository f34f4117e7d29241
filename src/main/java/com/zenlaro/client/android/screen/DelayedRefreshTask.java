/*
 * Runnable that sends event 240 through the given OptionScreen when run; OptionScreen.onAction
 * posts it with a 400 ms delay.
 */
package com.zenlaro.client.android.screen;

final class DelayedRefreshTask implements Runnable {
  final OptionScreen screen;


  DelayedRefreshTask(final OptionScreen screen) {
    this.screen = screen;
  }


  @Override
  public void run() {
    screen.sendEvent(240);
  }
}
