package com.zenlaro.client.android.ui.video;

/** The screen that hosts a {@link SimpleMediaFensterPlayerController}. */
public interface VideoVisibilityCallbacks
{
}
