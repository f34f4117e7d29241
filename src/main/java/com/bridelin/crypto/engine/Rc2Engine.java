package com.bridelin.crypto.engine;

// RC2 with a 128 bit key
public final class Rc2Engine extends CipherEngine {

	public Rc2Engine() {
		super("RC2", "RC2/ECB/NoPadding", 8, 16);
	}
}
