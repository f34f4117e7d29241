/*
 * Identity mode: apply returns its input, and isPassThrough true makes encrypt and decrypt return
 * it without prefix handling.
 */
package com.bridelin.crypto.mode;

public final class NullMode extends CipherMode {
	
	public NullMode() {
		super(null);
	}
	
	@Override
	public final boolean isPassThrough() {
		return true;
	}
	
	@Override
	public final byte[] apply(byte[] input, byte[] key) throws IllegalArgumentException {
		return input;
	}
	
}
