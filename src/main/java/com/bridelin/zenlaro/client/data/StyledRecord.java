package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ChangeTracker;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for styled records. */
public interface StyledRecord extends ChangeTracker, ExtendedAnswerGroup
{
  /** Returns the kind. */
  public byte getKind();

  /** Returns the caption. */
  public String getCaption();

  /** Returns the data. */
  public byte[] getData();

  /** Returns the code. */
  public short getCodeValue();

  /** Returns the name. */
  public String getName();

  /** Returns the color. */
  public Color2 getColor();

  /** Returns the alignment. */
  public byte getAlignment();

  /** Returns the background color. */
  public Color2 getBackgroundColor();

  /** Returns the value. */
  public String getValue();

  /** True if enabled. */
  public boolean isEnabled();

  /** True if visible */
  public boolean isVisible();

  /** True if editable */
  public boolean isEditable();

  /** True if bold. */
  public boolean isBold();

  /** True if italic. */
  public boolean isItalic();
}
