package com.zenlaro.client.android.ui.video;

/** Told by {@link FensterTouchRoot} that the user touched the video area. */
public interface TouchReceiver
{
  void onTouchReceived();
}
