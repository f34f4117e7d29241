package com.bridelin.zenlaro.client.barcode.data;

/**
 * Thrown when the settings of a barcode can't be read.
 */
public final class BarcodeGenerationException extends Exception {

    public BarcodeGenerationException(String message) {
        super(message);
    }
}
