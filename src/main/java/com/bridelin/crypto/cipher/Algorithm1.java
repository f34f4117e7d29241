package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.Aes256Engine;

// encryption type 1
public final class Algorithm1 extends Algorithm {

	public Algorithm1() {
		super(new Aes256Engine());
	}
}
