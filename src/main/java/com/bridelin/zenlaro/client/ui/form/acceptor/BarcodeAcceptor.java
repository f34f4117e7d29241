package com.bridelin.zenlaro.client.ui.form.acceptor;

/**
 * A screen that takes a scanned code (question types 21 to 25).
 */
public interface BarcodeAcceptor {
    boolean isPrintable();

    /** The label of the code field. */
    String getTitle4();

    /** The scanned code's bytes, null before a scan. */
    byte[] getData();
}
