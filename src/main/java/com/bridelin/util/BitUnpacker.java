/*
 * Expands packed bytes into one boolean per bit, reading bytes in order and each byte from its
 * most significant bit down; bytesForBits gives the number of source bytes a bit count needs.
 */
package com.bridelin.util;

public final class BitUnpacker {
    private static final byte[] BIT_MASKS = new byte[]{(byte) 128, (byte) 64, (byte) 32, (byte) 16, (byte) 8, (byte) 4, (byte) 2, (byte) 1};
    public final boolean[] bits;

    // Unpacks the first count bits of source, most significant bit first.
    public BitUnpacker(byte[] source, int count) {
        this.bits = new boolean[count];
        int counter = 0;
        int index = 0;

        // For example, source {0xA0} with count 3 gives true, false, true. A count of 0 reads
        // nothing and leaves an empty array.
        while(counter < count) {
            byte mask = source[index++];

            for(int j = 0; j < 8; ++j) {
                if((BIT_MASKS[j] & mask) != 0) {
                    this.bits[counter++] = true;
                } else {
                    this.bits[counter++] = false;
                }

                if(counter >= count) {
                    return;
                }
            }
        }

    }

    public static int bytesForBits(int count) {
        // Rounds up, so 9 bits need 2 bytes and 8 bits need 1; zero or negative counts give 0.
        int result = 0;
        if(count > 0) {
            result = count / 8;
            if(count % 8 > 0) {
                ++result;
            }
        }

        return result;
    }
}
