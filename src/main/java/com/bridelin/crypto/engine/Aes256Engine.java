package com.bridelin.crypto.engine;

// AES with a 256 bit key
public final class Aes256Engine extends CipherEngine {

	public Aes256Engine() {
		super("AES", "AES/ECB/NoPadding", 16, 32);
	}
}
