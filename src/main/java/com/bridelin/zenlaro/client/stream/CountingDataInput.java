/*
 * Wraps a DataInput and reports the bytes each read consumed to an optional TransferListener,
 * returning values unchanged. Every read finishes on the delegate before countDownload is called,
 * so a read that throws is not counted. Fixed-size reads report their primitive width, and bulk
 * reads report per chunk. String reads report the length of the string re-encoded in the default
 * charset, which can differ from the bytes actually consumed. With a null listener the class is a
 * plain pass-through.
 */
package com.bridelin.zenlaro.client.stream;

import com.bridelin.zenlaro.client.syncqos.TransferListener;

import java.io.DataInput;
import java.io.IOException;

public final class CountingDataInput implements DataInput {
    /**
     * Source of every value; each read goes straight to it.
     */
    private DataInput       delegate;
    /**
     * Optional; every method checks for null before counting.
     */
    private TransferListener counter;

    public CountingDataInput(DataInput delegate, TransferListener counter) {
        this.delegate = delegate;
        this.counter = counter;
    }

    @Override
    public final boolean readBoolean() throws IOException {
        boolean value = delegate.readBoolean();

        if ( counter != null ) {
            counter.countDownload(1);
        }

        return value;
    }

    @Override
    public final byte readByte() throws IOException {
        byte value = delegate.readByte();

        if ( counter != null ) {
            counter.countDownload(1);
        }

        return value;
    }

    @Override
    public final char readChar() throws IOException {
        char value = delegate.readChar();

        if ( counter != null ) {
            counter.countDownload(2);
        }

        return value;
    }

    @Override
    public final double readDouble() throws IOException {
        double value = delegate.readDouble();

        if ( counter != null ) {
            counter.countDownload(8);
        }

        return value;
    }

    @Override
    public final float readFloat() throws IOException {
        float value = delegate.readFloat();

        if ( counter != null ) {
            counter.countDownload(4);
        }

        return value;
    }

    // Reads in chunks of at most 8192 bytes so progress is counted per chunk.
    @Override
    public final void readFully(byte[] buffer) throws IOException {
        // A zero-length buffer skips the loop, so nothing is read or counted. A 20000-byte buffer
        // reads chunks of 8192, 8192 and 3616 bytes, making three countDownload calls.
        int remaining = buffer.length;
        int position = 0;

        while ( remaining > 0 ) {
            if ( remaining >= 8192 ) {
                byte[] chunk = new byte[8192];
                // Fills a fresh temporary chunk that is then copied into place. If a later chunk
                // throws, earlier chunks are already counted and copied.
                delegate.readFully(chunk);

                if ( counter != null ) {
                    counter.countDownload(8192);
                }

                System.arraycopy(chunk, 0, buffer, position, 8192);
                position += 8192;
                remaining -= 8192;
            } else {
                byte[] chunk = new byte[remaining];
                delegate.readFully(chunk);

                if ( counter != null ) {
                    counter.countDownload(remaining);
                }

                System.arraycopy(chunk, 0, buffer, position, remaining);
                position += remaining;
                // Sets remaining to zero to end the loop after the final short chunk.
                remaining -= remaining;
            }
        }
    }

    @Override
    public final void readFully(byte[] buffer, int offset, int length) throws IOException {
        int remaining = length;
        // Position counts from offset, so chunk data lands at offset + position in the caller's
        // buffer.
        int position = 0;

        while ( remaining > 0 ) {
            if ( remaining >= 8192 ) {
                byte[] chunk = new byte[8192];
                delegate.readFully(chunk, 0, 8192);

                if ( counter != null ) {
                    counter.countDownload(8192);
                }

                System.arraycopy(chunk, 0, buffer, offset + position, 8192);
                position += 8192;
                remaining -= 8192;
            } else {
                byte[] chunk = new byte[remaining];
                delegate.readFully(chunk, 0, remaining);

                if ( counter != null ) {
                    counter.countDownload(remaining);
                }

                System.arraycopy(chunk, 0, buffer, offset + position, remaining);
                position += remaining;
                remaining -= remaining;
            }
        }
    }

    @Override
    public final int readInt() throws IOException {
        int value = delegate.readInt();

        if ( counter != null ) {
            counter.countDownload(4);
        }

        return value;
    }

    @Override
    public final String readLine() throws IOException {
        String line = delegate.readLine();

        if ( counter != null && line != null ) {
            // Counts only the returned characters' encoded length, so the consumed line terminator
            // is not counted; at end of stream, null is returned and nothing is counted.
            counter.countDownload(line.getBytes().length);
        }

        return line;
    }

    @Override
    public final long readLong() throws IOException {
        long value = delegate.readLong();

        if ( counter != null ) {
            counter.countDownload(8);
        }

        return value;
    }

    @Override
    public final short readShort() throws IOException {
        short value = delegate.readShort();

        if ( counter != null ) {
            counter.countDownload(2);
        }

        return value;
    }

    @Override
    public final String readUTF() throws IOException {
        String value = delegate.readUTF();

        if ( counter != null ) {
            // DataInput.readUTF also consumes a two-byte length prefix and modified UTF-8, neither
            // of which this re-encoded length includes.
            counter.countDownload(value.getBytes().length);
        }

        return value;
    }

    @Override
    public final int readUnsignedByte() throws IOException {
        int value = delegate.readUnsignedByte();

        if ( counter != null ) {
            counter.countDownload(1);
        }

        return value;
    }

    @Override
    public final int readUnsignedShort() throws IOException {
        int value = delegate.readUnsignedShort();

        if ( counter != null ) {
            counter.countDownload(2);
        }

        return value;
    }

    @Override
    public final int skipBytes(int count) throws IOException {
        int skipped = delegate.skipBytes(count);

        if ( counter != null ) {
            // Counts the bytes actually skipped, which may be fewer than requested, including
            // zero.
            counter.countDownload(skipped);
        }

        return skipped;
    }
}
