package com.bridelin.zenlaro.client.data;

/** Interface for document info records. */
public interface DocumentInfo extends ToggleRecord {

  /** Checks if document is signed. */
  public boolean isSigned();

}
