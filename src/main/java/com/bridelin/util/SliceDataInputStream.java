package com.bridelin.util;

import java.io.DataInputStream;

/**
 * This is a readable PositionalByteStream that can be moved in an arbitrary position,
 * and can split the remaining chunk off into its own stream.
 *
 */
public final class SliceDataInputStream extends DataInputStream {

    /** The reference to access original PositionalByteStream methods. */
    public final PositionalByteStream stream;

    /** Sets the stream to pull data from. */
    public SliceDataInputStream(final PositionalByteStream stream) {
        super(stream);
        // The same object backs the DataInputStream, so setPosition changes where the next read
        // starts.
        this.stream = stream;
    }

    /** Provides the current position of the byte array. */
    public final int getPosition() {
        return stream.getPosition();
    }

    /** Sets the position in the byte array. */
    public final void setPosition(final int position) {
        stream.setPosition(position);
    }

    /** Returns a new slice with the given length at the current stream's position. */
    public final SliceDataInputStream slice(final int length) {
        // The slice shares the underlying byte array; its positions stay indexes into that array,
        // not offsets from the slice start.
        return new SliceDataInputStream(stream.slice(length));
    }

} // SliceDataInputStream
