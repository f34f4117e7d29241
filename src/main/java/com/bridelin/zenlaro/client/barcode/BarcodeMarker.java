/*
 * An empty interface with no methods; a type is tagged simply by implementing it.
 */
package com.bridelin.zenlaro.client.barcode;

public interface BarcodeMarker {}
