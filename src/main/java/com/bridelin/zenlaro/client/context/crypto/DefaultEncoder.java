/*
 * Implements Cipher as a pass-through: encrypt and decrypt return the same array reference they
 * receive, and blockSize reports 0.
 */
package com.bridelin.zenlaro.client.context.crypto;

/**
 * Null encoder; content passes unchanged
 */
public final class DefaultEncoder implements Cipher {

    @Override
    public int blockSize() {
        return 0;
    }

    @Override
    public byte[] encrypt(final byte[] srcBuf) {
        return srcBuf;
    }

    @Override
    public byte[] decrypt(final byte[] srcBuf) {
        return srcBuf;
    }
}
