package com.bridelin.zenlaro.client.context.crypto;

/**
 * Cipher functionality
 */
public interface Cipher {

    /**
     * @return block size
     */
    public int blockSize();

    /**
     * Encrypt content
     *
     * @param srcBuf  source buffer
     * @return encrypted content
     */
    public byte[] encrypt(byte[] srcBuf);

    /**
     * Decrypt content
     *
     * @param srcBuf  source buffer
     * @return decrypted content
     */
    public byte[] decrypt(byte[] srcBuf);
}
