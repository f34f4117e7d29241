/*
 * Holds fixed barcode dimensions and picks which width or height applies for a given rotation.
 * Orientation is first normalized to 0, 90, 180 or 270. A quarter turn swaps the alt dimensions,
 * so the result follows the rotated box. The plain width and height are not used by either getter;
 * toString is the only method that reads them.
 */
package com.bridelin.zenlaro.client.barcode;

public final class BarcodeSize {
    public final double width;
    private final double height;
    public final double altWidth;
    private final double altHeight;
    private final double offsetX;
    private final double offsetY;

    public BarcodeSize(double width, double height, double altWidth, double altHeight, double offsetX, double offsetY) {
        this.width = width;
        this.height = height;
        this.altWidth = altWidth;
        this.altHeight = altHeight;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    /**
     * 90 and 270 return altHeight, 0 and 180 return altWidth. Any other angle throws.
     */
    public final double getWidth(int orientation) {
        // Example: getWidth(-90) normalizes to 270, and 270 % 180 is 90, which is not zero, so
        // altHeight is returned.
        return normalizeOrientation(orientation) % 180 != 0 ? altHeight : altWidth;
    }

    /**
     * Maps each accepted angle, positive or negative, to its equivalent in 0..270; -270 equals 90
     * and -90 equals 270 because a full turn is 360. Any other value, including 360, throws
     * IllegalArgumentException.
     */
    public  static int normalizeOrientation(int orientation) {
        switch (orientation) {
            case 0:
                return 0;
            case 90:
            case -270:
                return 90;
            case 180:
            case -180:
                return 180;
            case 270:
            case -90:
                return 270;
            default:
                throw new IllegalArgumentException(
                        "Orientation must be 0, 90, 180, 270, -90, -180 or -270");
        }
    }

    /**
     * The reverse of getWidth: 90 and 270 give altWidth, 0 and 180 give altHeight.
     */
    public final double getHeight(int orientation) {
        return normalizeOrientation(orientation) % 180 != 0 ? altWidth : altHeight;
    }

    @Override
    public String toString() {
        // Starts from Object's class-name-and-hash text and shows the plain width and height, each
        // followed by its alt value in brackets; the offsets are not printed.
        return new StringBuffer(super.toString()).append("[width=").append(width).append("(")
                .append(altWidth).append("),height=").append(height).append("(").append(altHeight)
                .append(")]")
                .toString();
    }
}
