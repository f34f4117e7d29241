package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ChangeTracker;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;

/** Interface for value records. */
public interface ValueRecord
  extends
    ChangeTracker,
    ExtendedAnswerGroup
{

  /** Returns the kind. */
  public byte getKind();

  /** Returns the code. */
  public short getCodeValue();

  /** Returns the name. */
  public String getName();

  /** Returns the payload. */
  public Object getPayload();

  /** Returns the bytes. */
  public byte[] getBytes();

  /** Returns the text. */
  public String getText();

  /** True if enabled. */
  public boolean isEnabled();

  /** True if visible. */
  public boolean isVisible();

  /** True if editable. */
  public boolean isEditable();

}
