package com.bridelin.crypto.engine;

// RC4 with a 128 bit key; each block is encrypted from the start of the key stream
public final class Rc4Engine extends CipherEngine {

	public Rc4Engine() {
		super("ARCFOUR", "ARCFOUR", 16, 16);
	}
}
