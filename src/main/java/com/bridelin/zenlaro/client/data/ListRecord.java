package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.data.view.ChangeTracker;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for list records. */
public interface ListRecord
  extends
    ChangeTracker,
    ExtendedAnswerGroup
{

  /** Returns the item text for the given index. */
  public String getItemText(int pIndex);


  /** Returns the current count */
  public int getCount ();

  /** Returns the accent color. */
  public Color2 getColor ();

  /** Returns the total count */
  public int getTotal ();

  /** Returns the keys */
  public byte[] getKeys ();


  /** Returns the values. */
  public byte[] getValues();

  /** Returns the code value */
  public short getCodeValue ();

  /** Returns the header */
  public String getHeaderText ();

  /** Returns the subtitle */
  public String getSubtitle ();

  /** Returns the item start position */
  public int getStart ();

  /** Returns the item span */
  public short getSpan ();

  /** Returns the footer */
  public String getFooter ();

  /** True if editable */
  public boolean isEditable ();

  /** Returns the item offset */
  public int getOffset ();

  /** True if sorted */
  public boolean isSorted ();

}
