package com.zenlaro.client.android.ui.video;

/** Told when the user starts and stops dragging a {@link BrightnessSeekBar}. */
public interface BrightnessController
{
  void onBrightnessStartTouch();

  void onBrightnessFinishTouch();
}
