/*
 * Resolves a barcode type name to a Class and lists the names it knows.
 */
package com.bridelin.zenlaro.client.barcode;

public interface ClassRegistry {
    Class loadClass(String barcodeType) throws ClassNotFoundException;

    String[] getNames();
}
