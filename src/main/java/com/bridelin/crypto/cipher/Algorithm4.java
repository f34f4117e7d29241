package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.TripleDesEngine;

// encryption type 4
public final class Algorithm4 extends Algorithm {

	public Algorithm4() {
		super(new TripleDesEngine());
	}
}
