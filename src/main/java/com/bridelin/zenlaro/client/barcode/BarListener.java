/*
 * Receives a barcode as named groups of bars, each bar given as black or white with a width.
 */
package com.bridelin.zenlaro.client.barcode;

public interface BarListener extends BarcodeListener {
  public abstract void startBarGroup(BarGroup resolution, String text);

  public abstract void addBar(boolean black, int w);

  public abstract void endBarGroup();
}
