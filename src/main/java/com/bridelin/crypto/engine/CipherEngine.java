package com.bridelin.crypto.engine;

import com.bridelin.crypto.cipher.BlockCipherEngine;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A block cipher engine backed by javax.crypto; processBlock encrypts one block.
 */
public abstract class CipherEngine implements BlockCipherEngine {

	private final String algorithm;
	private final String transformation;
	private final int blockSize;
	private final int keySize;
	private Cipher cipher;

	protected CipherEngine(String algorithm, String transformation, int blockSize, int keySize) {
		this.algorithm = algorithm;
		this.transformation = transformation;
		this.blockSize = blockSize;
		this.keySize = keySize;
	}

	@Override
	public final void init(byte[] key) {
		try {
			cipher = Cipher.getInstance(transformation);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, algorithm));
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException(e.toString());
		}
	}

	@Override
	public final int getBlockSize() {
		return blockSize;
	}

	// key length in bytes
	public final int getKeySize() {
		return keySize;
	}

	@Override
	public final void processBlock(byte[] in, byte[] out) {
		try {
			cipher.doFinal(in, 0, blockSize, out, 0);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e.toString());
		}
	}
}
