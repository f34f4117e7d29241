package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.stream.ServerEndpoint;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for toggle records. */
public interface ToggleRecord
  extends
    ExtendedAnswerGroup
{
  /** Checks if the answer is activated. */
  public boolean isActivated();

  /** Should answer be visible on screen. */
  public boolean isVisibleFlag();

  /** Checks if the answer is selected. */
  public boolean isChecked();

  /** Checks if the answer is pinned. */
  public boolean isPinned();

  /** Returns the answer color. */
  public Color2 getColor();

  /** Returns the label for this answer. */
  public String getLabel();

  /** Returns the hint for this answer. */
  public String getHint();

  /** Returns the endpoint. */
  public ServerEndpoint getEndpoint();

  /** Returns true if expanded. */
  public boolean isExpanded();
}
