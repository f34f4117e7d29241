/*
 * SeekBar subclass that can write the system screen-brightness setting and push progress values
 * into its own change listener. setBrightness clamps a value into 0..255 before storing it, and
 * notifyProgressChanged feeds a value to the listener as if the user had moved the bar.
 * Accessibility events and node info report this subclass as the class name.
 */
package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.SeekBar;

public class BrightnessSeekBar extends SeekBar
{
  BrightnessController brightnessController;
  /**
   * Built with a reference to this bar; notifyProgressChanged calls it directly.
   */
  public final SeekBar.OnSeekBarChangeListener seekBarListener = new BrightnessChangeListener(this);

  public BrightnessSeekBar(Context paramContext)
  {
    super(paramContext);
  }

  public BrightnessSeekBar(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  public BrightnessSeekBar(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
  {
    super(paramContext, paramAttributeSet, paramInt);
  }

  public void onInitializeAccessibilityEvent(AccessibilityEvent paramAccessibilityEvent)
  {
    super.onInitializeAccessibilityEvent(paramAccessibilityEvent);
    paramAccessibilityEvent.setClassName(BrightnessSeekBar.class.getName());
  }

  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo paramAccessibilityNodeInfo)
  {
    super.onInitializeAccessibilityNodeInfo(paramAccessibilityNodeInfo);
    paramAccessibilityNodeInfo.setClassName(BrightnessSeekBar.class.getName());
  }

  /**
   * Clamps to the 0–255 range of the system setting, so 300 becomes 255 and -5 becomes 0. Writing
   * to Settings.System needs the app to hold permission to modify system settings.
   */
  public void setBrightness(int paramInt)
  {
    if (paramInt < 0)
      paramInt = 0;
    else if (paramInt > 255)
      paramInt = 255;
    Settings.System.putInt(getContext().getContentResolver(), "screen_brightness", paramInt);
  }

  public final void notifyProgressChanged(int paramInt)
  {
    // The true argument marks the change as user-initiated for the listener.
    seekBarListener.onProgressChanged(this, paramInt, true);
  }
}
