package com.bridelin.crypto.digest;

public interface HashEngine {

	int getDigestSize();
	void reset();
	void update(byte data);
	void update(byte[] data);
	void update(byte[] data, int offset, int length);
	// returns the hash and resets the engine
	byte[] digest();
	int doFinal(byte[] out, int offset);
}
