/*
 * A checked exception that carries only a message string.
 */
package com.bridelin.zenlaro.client.barcode;

public final class BarcodeException extends Exception {

    public BarcodeException(String message) {
        super(message);
    }

}
