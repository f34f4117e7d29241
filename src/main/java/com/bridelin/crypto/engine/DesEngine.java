package com.bridelin.crypto.engine;

// DES
public final class DesEngine extends CipherEngine {

	public DesEngine() {
		super("DES", "DES/ECB/NoPadding", 8, 8);
	}
}
