/*
 * Converts between packed red<<16 | green<<8 | blue integers and "#RGB" or "#RRGGBB" strings, and
 * extracts single channels. isValidColor screens a string by its length, its leading '#' and a hex
 * parse, and parseColorOrDefault runs it first so that bad input yields the default instead of an
 * exception.
 */
package com.bridelin.util;

public final class ColorUtils {

    public static int withOpaqueAlpha(int color) {
        // ORing with -16777216 sets bits 24 to 31, so 0x12345678 becomes 0xFF345678.
        return -16777216 | red(color) << 16 | green(color) << 8 | color >> 0 & 255;
    }

    public static int red(int color) {
        return color >> 16 & 255;
    }

    public static int green(int color) {
        return color >> 8 & 255;
    }

    // Accepts #RGB and #RRGGBB.
    public static int parseColor(String colorString) throws RuntimeException {
        try {
            if(colorString.length() == 4) {
                // The short form doubles each digit, so "#f0a" parses "ff", "00" and "aa" into
                // 0xFF00AA.
                return Integer.parseInt(colorString.substring(1, 2) + colorString.substring(1, 2), 16) << 16 | Integer.parseInt(colorString.substring(2, 3) + colorString.substring(2, 3), 16) << 8 | Integer.parseInt(colorString.substring(3) + colorString.substring(3), 16);
            } else {
                // The long form reads two digits per channel at fixed offsets after the first
                // character.
                int red = Integer.parseInt(colorString.substring(1, 3), 16) << 16;
                int green = Integer.parseInt(colorString.substring(3, 5), 16) << 8;
                int blue = Integer.parseInt(colorString.substring(5), 16);
                return red | green | blue;
            }
        } catch (NumberFormatException e) {
            throw new RuntimeException("The specified color format is not correct (" + colorString + "). Colors must be defined in the format #RRGGBB");
        }
    }

    public static int parseColorOrDefault(String colorHexString, int defaultValue) throws RuntimeException {
        return colorHexString != null && isValidColor(colorHexString) ? parseColor(colorHexString) : defaultValue;
    }

    // As isValidColor, but null is not a colour, so a valid value can go to parseColor.
    public static boolean isValidHexColor(String color) {
        return color != null && isValidColor(color);
    }

    public static boolean isValidColor(String color) {
        boolean result = true;
        // A null string passes this check, so callers that must parse the value use
        // isValidHexColor or test for null first.
        if(color != null) {
            if(color.length() != 7 && color.length() != 4) {
                result = false;
            } else if(!color.startsWith("#")) {
                result = false;
            } else {
                try {
                    // The parsed value is discarded; only whether the text after the first
                    // character is hex matters.
                    Integer.parseInt(color.substring(1), 16);
                } catch (Exception e) {
                    result = false;
                }
            }
        }

        return result;
    }

    public static String toHexByte(int number) {
        // Keeps only the low byte and pads it, so 10 gives "0A" and -1 gives "FF".
        StringBuilder sb = new StringBuilder(Integer.toHexString(number & 255));

        while(sb.length() < 2) {
            sb.insert(0, "0");
        }

        return sb.toString().toUpperCase();
    }
}
