package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for info records. */
public interface InfoRecord
extends
  ExtendedAnswerGroup
{

  /** Returns true if ready. */
  public boolean isReady ();

  /** True if highlighted. */
  public boolean isHighlighted ();

  /** Returns the summary. */
  public String getSummary ();
  
}
