package com.zenlaro.client.android.ui.video;

import android.widget.SeekBar;

/** Writes user changes of the bar to the screen brightness and tells the bar's controller about drags. */
final class BrightnessChangeListener implements SeekBar.OnSeekBarChangeListener
{
  final BrightnessSeekBar bar;

  BrightnessChangeListener(BrightnessSeekBar bar)
  {
    this.bar = bar;
  }

  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    if (fromUser)
      bar.setBrightness(progress);
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
    if (bar.brightnessController != null)
      bar.brightnessController.onBrightnessStartTouch();
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
    if (bar.brightnessController != null)
      bar.brightnessController.onBrightnessFinishTouch();
  }
}
