/*
 * Declares a byte-level codec: reading a typed value from three ints and a type byte, decoding an
 * object under image limits, and encoding, transforming, masking, header-parsing and compressing
 * byte data; each method may throw.
 */
package com.bridelin.zenlaro.client.codec;

import com.bridelin.util.ImageLimits;

public interface ByteCodec {
    Object readValue(int first, int second, int third, byte type) throws Exception;

    Object decodeObject(byte[] data, ImageLimits limits) throws Exception;

    byte[] encodeRange(byte[] data, int offset, int length, byte mode) throws Exception;

    byte[] transform(byte[] data, int offset, int length, int width, int height) throws Exception;

    byte[] applyMask(byte[] data, int offset, int length, boolean flag) throws Exception;

    int[] parseHeader(byte[] data) throws Exception;

    byte[] compress(byte[] data) throws Exception;
}
