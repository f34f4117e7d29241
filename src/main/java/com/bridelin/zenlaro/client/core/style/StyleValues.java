package com.bridelin.zenlaro.client.core.style;

/**
 * Range checks for the answer style values that MEL scripts set; the styles accept 0 to 2, as the
 * callers' error texts state.
 */
public final class StyleValues {

    private StyleValues() {
    }

    public static boolean isValidDateFormatStyle(final byte value) {
        return value >= 0 && value <= 2;
    }

    public static boolean isValidHorGroupAlignment(final byte value) {
        return value >= 0 && value <= 2;
    }

    public static boolean isValidFillViewport(final byte value) {
        return value >= 0 && value <= 2;
    }

    public static boolean isValidBgStyle(final byte value) {
        return value >= 0 && value <= 2;
    }

    /** Group ids are 0 or more; -1 stands for no group. */
    public static boolean isValidHorGroupId(final byte value) {
        return value >= -1;
    }

    public static boolean isValidGroupId(final byte value) {
        return value >= -1;
    }
}
