package com.bridelin.crypto.cipher;

import com.bridelin.crypto.engine.DesEngine;

// encryption type 3
public final class Algorithm3 extends Algorithm {

	public Algorithm3() {
		super(new DesEngine());
	}
}
