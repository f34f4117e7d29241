package com.bridelin.zenlaro.client.data;

import com.bridelin.zenlaro.client.appointment.model.AppointmentProvider;
import com.bridelin.zenlaro.client.data.view.ByteReader;
import com.bridelin.zenlaro.client.data.view.ValueTextReader;
import com.bridelin.zenlaro.client.g.form.ExtendedAnswerGroup;
import com.bridelin.zenlaro.client.model2.Color2;

/** Interface for data records. */
public interface DataRecord
  extends
    ByteReader,
    ValueTextReader,
    CountedByteValue,
    ExtendedAnswerGroup
{

  /** True if dirty */
  public boolean isDirty();

  /** Returns the flags */
  public byte getFlags();

  /** True if locked */
  public boolean isLocked ();

  /** Returns the appointment provider */
  public AppointmentProvider getAppointments ();

  /** Returns the foreground color */
  public Color2 getForeground ();

  /** Returns the background color */
  public Color2 getBackground ();

  /** Returns the priority */
  public byte getPriority ();

  /** Returns the title */
  public String getTitle ();

  /** Returns the subtitle */
  public String getSubtitle ();

  /** Returns the code */
  public short getCode ();

  /** Returns the description */
  public String getDescription ();

  /** Returns true if required. */
  public boolean isRequired();

  /** Returns the index. */
  public short getIndex ();

  /** Returns the label. */
  public String getLabel();

  /** Returns the ranking. */
  public short getOrder ();

  /** Returns the field hint. */
  public String getHint ();

  /** Returns the note. */
  public String getNote ();

  /** Returns the presentation mode */
  public byte getMode ();

  /** Checks if the record is selected. */
  public boolean isSelected();

  /** Returns the text for the given index. */
  public String getText(int pLanguage);

}
