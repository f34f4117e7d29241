/*
 * A closed set of two baseline alignment constants, TOP and BOTTOM, looked up from text with a
 * case-insensitive match.
 */
package com.bridelin.zenlaro.client.barcode;

public final class BaselineAlignment {
    public static final BaselineAlignment TOP = new BaselineAlignment("top");
    public static final BaselineAlignment BOTTOM = new BaselineAlignment("bottom");
    public String value;

    private BaselineAlignment(String alignment) {
        value = alignment;
    }

    /**
     * Because it uses equalsIgnoreCase, "Top" yields TOP. Any other string throws
     * IllegalArgumentException, and a null value fails with NullPointerException at the first
     * comparison.
     */
    public static BaselineAlignment parse(String value) {
        BaselineAlignment alignment;

        if (value.equalsIgnoreCase(TOP.value)) {
            alignment = TOP;

        } else if (value.equalsIgnoreCase(BOTTOM.value)) {
            alignment = BOTTOM;

        } else {
            throw new IllegalArgumentException("Invalid BaselineAlignment: " + value);
        }

        return alignment;
    }
}
