package com.bridelin.util;

import java.io.ByteArrayInputStream;

/**
 * This class is useful for querying and modifying the internal position of
 * ByteArrayInputStreams without causing an allocation, and without downcasting
 * to ByteArrayInputStream.
 *
 */
public final class PositionalByteStream extends ByteArrayInputStream {

    /**
     * Passes creation to the ByteArrayInputStream super.
     */
    public PositionalByteStream(final byte[] data) {
        super(data);
    }

    /** Private repeater constructor for the slice() method. */
    private PositionalByteStream(final byte[] data, final int offset, final int length) {
        super(data, offset, length);
    }

    /**
     * Returns the current position of the stream. This is not
     * equivalent to the number of bytes read.
     */
    public final int getPosition() {
        // pos is an index into buf, so for a slice it starts at the slice offset, not 0.
        return pos;
    }

    /**
     * Sets the position of the stream to the given index.
     * The math is not checked, so exceptions may result.
     */
    public final void setPosition(final int newPosition) {
        // A position at or past the end makes reads report end of stream; no bounds are checked
        // here.
        pos = newPosition;
    }

    /**
     * Slices the stream to a new stream of the given length,
     * starting at the current position. This stream's position is unchanged.
     */
    public final PositionalByteStream slice(final int length) {
        // The new stream reads the same array without copying, from pos up to pos plus length,
        // capped at the array end.
        return new PositionalByteStream(buf, pos, length);
    }

} // PositionalByteStream
