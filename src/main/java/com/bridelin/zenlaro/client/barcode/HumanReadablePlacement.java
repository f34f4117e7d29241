/*
 * Three placement constants, none, top and bottom, each a single shared instance that parse
 * returns by name.
 */
package com.bridelin.zenlaro.client.barcode;

public final class HumanReadablePlacement {
    public static final HumanReadablePlacement NONE = new HumanReadablePlacement("none");
    public static final HumanReadablePlacement TOP = new HumanReadablePlacement("top");
    public static final HumanReadablePlacement BOTTOM = new HumanReadablePlacement("bottom");
    /**
     * Private, so it is only read by parse to match input text.
     */
    private String value;

    private HumanReadablePlacement(String value) { this.value = value; }

    /**
     * Matches the text against none, top and bottom, ignoring case, and returns the shared
     * instance so identity comparison works; for example, "BOTTOM" returns BOTTOM. Other text
     * throws IllegalArgumentException.
     */
    public static HumanReadablePlacement parse(String value) {
        HumanReadablePlacement placement;

        if (value.equalsIgnoreCase(NONE.value)) {
            placement = NONE;

        } else if (value.equalsIgnoreCase(TOP.value)) {
            placement = TOP;

        } else if (value.equalsIgnoreCase(BOTTOM.value)) {
            placement = BOTTOM;

        } else {
            throw new IllegalArgumentException("Invalid HumanReadablePlacement: " + value);
        }

        return placement;
    }
}
