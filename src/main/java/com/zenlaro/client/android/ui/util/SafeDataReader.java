package com.zenlaro.client.android.ui.util;

import com.bridelin.zenlaro.client.exceptions.PositionException;
import com.bridelin.zenlaro.client.data.DataReader;

/**
 * Wraps DataReader getters so that a PositionException is printed and replaced by 0 or false.
 * Callers cannot tell that default from a stored 0 or false. Other exceptions still propagate.
 */
public final class SafeDataReader {
    public static byte readByte(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getByte(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static int readInt(final DataReader reader, final int tag, final int row) {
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
            out = reader.getBoolean(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return false;
        }
        return out;
    }

    /**
     * A failed count reads as 0, so loops over those rows run no times.
     */
    public static int readCount(final DataReader reader, final int tag, final int row) {
        final int out;
        try {
            out = reader.getCount(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static boolean readFlag(final DataReader reader, final int tag, final int row) {
        final boolean out;
        try {
            out = reader.getFlag(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return false;
        }
        return out;
    }

    /**
     * Returns 0 on a position failure, like the other byte readers.
     */
    public static byte readTag(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getTag(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

    public static byte readKind(final DataReader reader, final int tag, final int row) {
        final byte out;
        try {
            out = reader.getKind(tag, row);
        } catch (final PositionException e) {
            e.printStackTrace();
            return 0;
        }
        return out;
    }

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
