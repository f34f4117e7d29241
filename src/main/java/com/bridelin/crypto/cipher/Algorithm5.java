package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.Rc4Engine;

// encryption type 5
public final class Algorithm5 extends Algorithm {

	public Algorithm5() {
		super(new Rc4Engine());
	}
}
