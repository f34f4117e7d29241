package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for text records. */
public interface TextRecord extends ExtendedAnswerGroup
{
  /** Returns the kind. */
  public byte getKind();

  /** Returns true if the record is present. */
  public boolean isPresent();

  /** Returns the code. */
  public short getCodeValue();

  /** Returns the name. */
  public String getName();

  /** Returns the alignment. */
  public byte getAlignment();

  /** Returns the color. */
  public Color2 getColor();

  /** Returns the value. */
  public String getValue();

  /** Returns the caption. */
  public String getCaption();

  /** True if selected. */
  public boolean isSelected();

  /** True if editable. */
  public boolean isEditable();

  /** Returns the limit. */
  public int getLimit();
}
