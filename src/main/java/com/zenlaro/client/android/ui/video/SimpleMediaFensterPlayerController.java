package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * Play/pause button, elapsed time, seek bar (0..1000 of the duration) and total time over a video.
 * It hides itself a while after {@link #show(int)} once playback runs.
 */
public class SimpleMediaFensterPlayerController extends FrameLayout
        implements FensterVideoView.OnPlayStateListener, View.OnClickListener
{
  MediaController.MediaPlayerControl player;
  boolean dragging;
  boolean showing;
  final Handler handler = new SimpleMediaFensterHandler(this);
  TextView currentTime;
  TextView endTime;
  SeekBar progressBar;
  ImageButton pauseButton;
  VideoVisibilityCallbacks visibilityListener;

  public SimpleMediaFensterPlayerController(Context context)
  {
    this(context, null);
  }

  public SimpleMediaFensterPlayerController(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    LinearLayout bar = new LinearLayout(context);
    bar.setGravity(Gravity.CENTER_VERTICAL);
    pauseButton = new ImageButton(context);
    pauseButton.setOnClickListener(this);
    currentTime = new TextView(context);
    progressBar = new SeekBar(context);
    progressBar.setMax(1000);
    progressBar.setOnSeekBarChangeListener(new SimpleMediaFensterSeekListener(this));
    endTime = new TextView(context);
    bar.addView(pauseButton);
    bar.addView(currentTime);
    bar.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    bar.addView(endTime);
    addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    setVisibility(View.INVISIBLE);
  }

  public void setMediaPlayer(MediaController.MediaPlayerControl player)
  {
    this.player = player;
    updateControls();
  }

  public MediaController.MediaPlayerControl getFensterPlayerObject()
  {
    return player;
  }

  public void setVisibilityListener(VideoVisibilityCallbacks listener)
  {
    visibilityListener = listener;
  }

  /** Shows the controls; a positive timeout hides them that many ms later (while playing). */
  public void show(int timeout)
  {
    if (!showing)
    {
      showing = true;
      setVisibility(View.VISIBLE);
      setProgress();
      handler.sendEmptyMessage(2);
    }
    updateControls();
    handler.removeMessages(1);
    if (timeout > 0)
      handler.sendMessageDelayed(handler.obtainMessage(1), timeout);
  }

  public void hide()
  {
    if (showing)
    {
      handler.removeMessages(2);
      setVisibility(View.INVISIBLE);
      showing = false;
    }
  }

  public boolean isShowing()
  {
    return showing;
  }

  /** Moves the bar and the times to the player's position and returns it. */
  int setProgress()
  {
    if (player == null || dragging)
      return 0;
    int position = player.getCurrentPosition();
    int duration = player.getDuration();
    if (duration > 0)
      progressBar.setProgress((int) (1000L * position / duration));
    progressBar.setSecondaryProgress(player.getBufferPercentage() * 10);
    endTime.setText(stringForTime(duration));
    currentTime.setText(stringForTime(position));
    return position;
  }

  void updateControls()
  {
    boolean playing = player != null && player.isPlaying();
    pauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
  }

  String stringForTime(int timeMs)
  {
    int totalSeconds = timeMs / 1000;
    int seconds = totalSeconds % 60;
    int minutes = (totalSeconds / 60) % 60;
    int hours = totalSeconds / 3600;
    return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
            : String.format(Locale.US, "%02d:%02d", minutes, seconds);
  }

  @Override
  public void onClick(View v)
  {
    if (player == null)
      return;
    if (player.isPlaying())
      player.pause();
    else
      player.start();
    updateControls();
    show(1500);
  }

  @Override
  public void onPlayStateChanged(boolean playing)
  {
    updateControls();
  }
}
