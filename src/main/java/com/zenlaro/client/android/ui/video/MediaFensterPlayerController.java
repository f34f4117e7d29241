package com.zenlaro.client.android.ui.video;

import android.content.Context;
import android.util.AttributeSet;

/** The controller whose bar also seeks on changes made by code while {@link #seekOnProgressChange} is set. */
public class MediaFensterPlayerController extends SimpleMediaFensterPlayerController
{
  boolean seekOnProgressChange;

  public MediaFensterPlayerController(Context context)
  {
    this(context, null);
  }

  public MediaFensterPlayerController(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    progressBar.setOnSeekBarChangeListener(new MediaFensterSeekListener(this));
  }
}
