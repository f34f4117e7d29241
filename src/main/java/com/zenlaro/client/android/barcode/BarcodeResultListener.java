/*
 * Extends d so that onBarcodesRead, by default, hands the barcodes straight to a(barcodes).
 */
package com.zenlaro.client.android.barcode;

import com.honeywell.barcode.c_2;
import com.honeywell.overlay.d;

public interface BarcodeResultListener extends d {
    default void onBarcodesRead(c_2[] barcodes) { a(barcodes); }
}
