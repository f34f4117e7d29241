package com.bridelin.crypto.cipher;

/**
 * A block cipher run in the encrypt direction, as the OFB mode needs it.
 */
public interface BlockCipherEngine {

	void init(byte[] key);
	int getBlockSize();
	void processBlock(byte[] in, byte[] out);
}
