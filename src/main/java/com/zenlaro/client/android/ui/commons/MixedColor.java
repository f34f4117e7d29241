/*
 * Represents a colour range by two packed RGB ints passed in directly, instead of the values given
 * to the ColorRange superclass. resolve picks a single colour when the range is not valid. average
 * blends the two colours channel by channel when it is valid.
 */
package com.zenlaro.client.android.ui.commons;

import com.bridelin.zenlaro.client.model2.ColorRange;

public final class MixedColor extends ColorRange {

    private final int startColor;
    private final int endColor;

    public MixedColor(int startColor, int endColor, byte propagate) {
        // The superclass receives the fixed values 1, 1 and true. getStart and getEnd are
        // overridden so that the stored colours are used instead.
        super(1, 1, propagate, true);
        this.startColor = startColor;
        this.endColor = endColor;
    }

    @Override
    public final int getStart() {
        return startColor;
    }

    @Override
    public final int getEnd() {
        return endColor;
    }

    @Override
    public final int resolve() {
        // resolve throws when the range is valid, or when both colours are negative. Otherwise it
        // returns the first non-negative colour, checking startColor first.
        if (isValid() || startColor < 0 && endColor < 0) {
            throw new IllegalStateException();
        } else if(startColor >= 0) {
            return startColor;
        } else {
            return endColor;
        }
    }

    @Override
    public final int average() {
        if (isValid()) {
            int color = 0;
            final int colorCount = 3;
            for(int i = 0; i < colorCount; i++) {
                // With i = 0, 1 and 2 this covers the low three bytes only, so the alpha byte of
                // the result is 0. For example, 0xFF0000 and 0x0000FF average to 0x7F007F.
                final int start = ((startColor >> (i * 8)) & 0xFF);
                final int end = ((endColor >> (i * 8)) & 0xFF);
                final int avg = ((start + end) / 2) & 0xFF;
                color |= avg << (i * 8);
            }
            return color;
        } else {
            return resolve();
        }
    }
}
