package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/** The platform video view, driven by a {@link SimpleMediaFensterPlayerController}. */
public class FensterVideoView extends VideoView
{
  /** Told when playback starts or pauses. */
  public interface OnPlayStateListener
  {
    void onPlayStateChanged(boolean playing);
  }

  private OnPlayStateListener playStateListener;

  public FensterVideoView(Context context)
  {
    super(context);
  }

  public FensterVideoView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public FensterVideoView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  public void setVideo(Uri uri)
  {
    setVideoURI(uri);
  }

  public void setMediaController(SimpleMediaFensterPlayerController controller)
  {
    controller.setMediaPlayer(this);
  }

  public void setOnPlayStateListener(OnPlayStateListener listener)
  {
    playStateListener = listener;
  }

  @Override
  public void start()
  {
    super.start();
    if (playStateListener != null)
      playStateListener.onPlayStateChanged(true);
  }

  @Override
  public void pause()
  {
    super.pause();
    if (playStateListener != null)
      playStateListener.onPlayStateChanged(false);
  }

  /** Releases the player; the flag is kept for the callers' form. */
  public void release(boolean clearTargetState)
  {
    stopPlayback();
  }
}
