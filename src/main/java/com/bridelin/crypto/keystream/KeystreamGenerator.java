/*
 * Stretches a key into any number of bytes with an IteratedHash built from the given hash, IV and
 * count; init must run before deriveBytes, which otherwise finds engine null.
 */
package com.bridelin.crypto.keystream;

import com.bridelin.crypto.digest.HashEngine;
import com.bridelin.crypto.digest.IteratedHash;

public class KeystreamGenerator extends Keystream {

	protected byte[] key;
	protected byte[] iv;
	protected int refreshCounter;

	private final HashEngine cipher;
	private int blockSize;
	private HashEngine engine = null;

	public KeystreamGenerator(HashEngine cipher) {
		this.cipher = cipher;
	}

	@Override
	public final void init(byte[] key, byte[] iv, int refreshCounter) {
		this.key = key;
		this.iv = iv;
		this.refreshCounter = refreshCounter;
		engine = new IteratedHash(cipher, refreshCounter, iv);
		blockSize = engine.getDigestSize();
	}

	/**
	 * The reset makes every call start fresh, so the same key always gives the same bytes. With a
	 * 32-byte block and length 40, the first block is the hash of key and supplies bytes 0 to 31,
	 * and the second is the hash of that block then key, of which 8 bytes are kept. A length of 0
	 * still hashes once and returns an empty array.
	 */
	public final byte[] deriveBytes(int length) {
		byte[] block = new byte[blockSize];
		byte[] stream = new byte[length];
		engine.reset();
		int position = 0;
		while(true) {
			engine.update(key, 0, key.length);
			engine.doFinal(block, 0);
			final int adv = length > blockSize ? blockSize : length;
			System.arraycopy(block, 0, stream, position, adv);
			position += adv;
			length -= adv;
			if (length  > 0) {
				// the previous block is fed back into the next one
				engine.reset();
				engine.update(block, 0, blockSize);
			} else {
				return stream;
			}
		}
	}
}
