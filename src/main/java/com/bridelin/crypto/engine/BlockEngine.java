package com.bridelin.crypto.engine;

// AES with a 128 bit key, the push message cipher
public class BlockEngine extends CipherEngine {

	public BlockEngine() {
		super("AES", "AES/ECB/NoPadding", 16, 16);
	}
}
