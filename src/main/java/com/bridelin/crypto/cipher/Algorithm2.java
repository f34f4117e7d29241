package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.Rc2Engine;

// encryption type 2
public final class Algorithm2 extends Algorithm {

	public Algorithm2() {
		super(new Rc2Engine());
	}
}
