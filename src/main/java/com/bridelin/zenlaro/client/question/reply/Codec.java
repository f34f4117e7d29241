/*
 * Describes objects that carry a flag byte, an IV and a MAC, and that can compute their own MAC
 * from a secret.
 */
package com.bridelin.zenlaro.client.question.reply;

public interface Codec {
    byte getFlags();

    byte[] encode(byte[] secret);

    byte[] getIv();

    byte[] getMac();
}
