package com.bridelin.zenlaro.client.barcode.util;

/**
 * Converts barcode units (millimetres) to device pixels.
 */
public final class UnitConversion {
    private UnitConversion() {}

    /** Millimetres at the given resolution in dots per inch, rounded to whole pixels. */
    public static int toPixels(double mm, int dpi) {
        return (int) Math.round(mm * dpi / 25.4);
    }
}
