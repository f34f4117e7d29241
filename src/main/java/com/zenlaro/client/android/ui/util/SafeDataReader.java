/*
 * Wraps single DataReader lookups so that a PositionException is printed and replaced by a
 * default, 0 for numbers and false for flags, instead of reaching the caller. A stored 0 or false
 * therefore cannot be told apart from a failed lookup. Other exceptions pass through unchanged.
 */
package com.zenlaro.client.android.ui.util;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.data.DataReader;

public final class SafeDataReader {
    public static byte getNumDecimals(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getByte(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static int getNumTotalDigits(final DataReader reader, final int tag, final int row) {
        final int out;
        try {
            out = reader.getInt(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static boolean readBoolean(final DataReader reader, final int tag, final int row) {
        final boolean out;
        try {
            // Uses isSet, while isAutoCapitalize below uses getFlag, for the same tag and row
            // arguments.
            out = reader.isSet(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return false;
        }
        return out;
    }

    /**
     * A failed lookup reads as 0.
     */
    public static int getMaxLength(final DataReader reader, final int tag, final int row) {
        final int out;
        try {
            out = reader.getMaxLength(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static boolean isAutoCapitalize(final DataReader reader, final int tag, final int row) {
        final boolean out;
        try {
            out = reader.getFlag(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return false;
        }
        return out;
    }

    public static byte getKeyboardType(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getKeyboardType(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static byte getValueType(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getValueType(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    /**
     * Passes its two ints to getMinLength in the same order; they are named row and column here,
     * where the other methods use tag and row.
     */
    public static int getMinLength(final DataReader reader, final int row, final int column) {
        final int out;
        try {
            out = reader.getMinLength(row, column);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }
}
