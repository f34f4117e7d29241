/*
 * Adds start and end markers around each row of bars.
 */
package com.bridelin.zenlaro.client.barcode;

public interface BarRowListener extends BarListener {
  public abstract void startRow();

  public abstract void endRow();
}
