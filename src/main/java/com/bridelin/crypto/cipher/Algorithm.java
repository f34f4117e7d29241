package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.CipherEngine;

/**
 * The block cipher of an encryption type; rounds() is the length of the key it takes.
 */
public abstract class Algorithm implements BlockCipherEngine {

	private final CipherEngine engine;

	protected Algorithm(CipherEngine engine) {
		this.engine = engine;
	}

	public final int rounds() {
		return engine.getKeySize();
	}

	@Override
	public final void init(byte[] key) {
		engine.init(key);
	}

	@Override
	public final int getBlockSize() {
		return engine.getBlockSize();
	}

	@Override
	public final void processBlock(byte[] in, byte[] out) {
		engine.processBlock(in, out);
	}
}
