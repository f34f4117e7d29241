package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ChangeTracker;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for colored records. */
public interface ColoredRecord
  extends
    ChangeTracker,
    ExtendedAnswerGroup
{
  /** Returns the kind. */
  public byte getKind();

  /** Returns the caption. */
  public String getCaption();

  /** Returns the code. */
  public short getCodeValue();

  /** Returns the name. */
  public String getName();

  /** Returns the level. */
  public byte getLevel();

  /** Returns the color. */
  public Color2 getColor();

  /** Returns the alignment. */
  public byte getAlignment();

  /** Returns the background color. */
  public Color2 getBackgroundColor();

  /** Returns the value. */
  public String getValue();

  /** True if editable. */
  public boolean isEditable();

  /** Returns the order. */
  public short getOrder();
}
