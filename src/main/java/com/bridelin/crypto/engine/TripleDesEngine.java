package com.bridelin.crypto.engine;

// triple DES (EDE) with three keys
public final class TripleDesEngine extends CipherEngine {

	public TripleDesEngine() {
		super("DESede", "DESede/ECB/NoPadding", 8, 24);
	}
}
