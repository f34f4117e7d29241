/*
 * Base for modes whose apply transforms bytes under a key; it adds UTF-8 text helpers and an
 * encrypt and decrypt pair that carries extra key bytes as a prefix on the data. Pass-through
 * modes skip the prefix.
 */
package com.bridelin.crypto.mode;

import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

public abstract class CipherMode {

	public final byte[] iv;
	
	public CipherMode(byte[] iv) {
		this.iv = iv;
	}
	
	public abstract boolean isPassThrough();
	public abstract byte[] apply(byte[] input, byte[] key) throws IllegalArgumentException;

	public final byte[] applyString(String input, byte[] key) {
		if (input == null)
			return null;
		return apply(StringUtils2.utf8Bytes(input), key);
	}

	public final String applyToText(byte[] input, byte[] key) {
		if (input == null)
			return null;
		return StringUtils2.bytesToUtf8(apply(input, key));
	}

	/**
	 * The output is appl followed by the data processed under key plus appl; decrypt reads back
	 * only two prefix bytes, so a round trip needs appl to be exactly two bytes.
	 */
	public final byte[] encrypt(byte[] input, byte[] key, byte[] appl) {
		if (isPassThrough())
			return input;
		return DataUtils.concat(appl, apply(input, DataUtils.concat(key, appl)));
	}

	// the first two bytes of the input are appended to the key
	public final byte[] decrypt(byte[] input, byte[] key) {
		// Empty input is returned unchanged, while a one-byte input makes the two-byte copy throw.
		if (input == null || input.length <= 0 || isPassThrough())
			return input;
		byte[] prefix = new byte[2];
		System.arraycopy(input, 0, prefix, 0, 2);
		byte[] buffer = new byte[input.length - 2];
		System.arraycopy(input, 2, buffer, 0, input.length - 2);
		return apply(buffer, DataUtils.concat(key, prefix));
	}
}
