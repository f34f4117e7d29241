/*
 * Keyed checksum contract: call init with the key, update any number of times, then doFinal for
 * the result.
 */
package com.bridelin.crypto.hmac;

public interface Mac {

	void init(byte[] password);
	void update(byte[] data);
	byte[] doFinal();
}
