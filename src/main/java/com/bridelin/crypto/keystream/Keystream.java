/*
 * Base for keystream sources that are set up from a key, an IV and an integer parameter.
 */
package com.bridelin.crypto.keystream;

public abstract class Keystream {

	public abstract void init(byte[] key, byte[] iv, int offset);
}
