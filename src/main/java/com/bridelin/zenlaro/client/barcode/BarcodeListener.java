/*
 * Callbacks that bracket one barcode, opened with its type name and data.
 */
package com.bridelin.zenlaro.client.barcode;

public interface BarcodeListener {
  public abstract void startBarcode(String barcodeType, String data);

  public abstract void endBarcode();
}
