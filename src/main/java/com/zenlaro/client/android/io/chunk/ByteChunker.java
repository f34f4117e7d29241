package com.zenlaro.client.android.io.chunk;

import com.bridelin.util.DataUtils;

import java.io.ByteArrayInputStream;

/**
 * Cuts large buffers into smaller pieces (chunks).
 *
 */
public final class ByteChunker {
    /**
     * Max chunk size is 768K.
     */
    private static final int MAX_CHUNK_SIZE = 768 * 1024;

    /**
     * Splits the given data into particular chunks.
     * <p>
     * Each chunk will be at max 768K.
     * @param data
     *            data
     * @return array containing the read data, or null if the data is empty
     */
    public static byte[][] splitIntoChunks(final byte[] data) throws Exception {
        // Empty input yields null rather than an empty array, so callers must check for null.
        if (DataUtils.isEmpty(data)) {
            return null;
        }

        final ByteArrayInputStream dataBuffer = new ByteArrayInputStream(data);
        final int chunkCount = (data.length - 1) / MAX_CHUNK_SIZE;

        try {
            int rest = data.length;
            // One slot per chunk. For example, 2,000,000 bytes gives
            // chunkCount 2 and three chunks of 786432, 786432 and 427136 bytes.
            byte[][] chunks = new byte[chunkCount + 1][];
            int chunkIndex = 0;

            while (rest > 0) {
                byte[] chunk;
                if (rest > MAX_CHUNK_SIZE) {
                    chunk = new byte[MAX_CHUNK_SIZE];
                } else {
                    chunk = new byte[rest];
                }
                // Each chunk is sized from the remaining byte count, so this read fills the chunk
                // completely.
                dataBuffer.read(chunk, 0, chunk.length);
                rest = rest - chunk.length;

                chunks[chunkIndex++] = chunk;
            }

            return chunks;

        } finally {
            dataBuffer.close();
        }
    }

}
