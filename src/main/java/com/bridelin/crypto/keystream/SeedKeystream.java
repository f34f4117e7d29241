/*
 * A KeystreamGenerator over SeedHash, plus a helper that turns a long into 16 derived bytes.
 */
package com.bridelin.crypto.keystream;

import com.bridelin.crypto.digest.SeedHash;
import com.bridelin.util.DataUtils;

public final class SeedKeystream extends KeystreamGenerator {

	public SeedKeystream() {
		super(new SeedHash());
	}
	
	/**
	 * Writes the long into 8 bytes as the key, uses a null IV and a count of 1000, and rethrows
	 * any failure unchecked with only the exception's text.
	 */
	public static byte[] deriveBytes(long seed_deprecated) {
		try {
			byte[] seed = new byte[8];
			DataUtils.writeLong(seed_deprecated, seed, 0);
			SeedKeystream keystream = new SeedKeystream();
			keystream.init(seed,null,1000);
			byte[] derived = keystream.deriveBytes(16);
			return derived;
		} catch (Exception e) {
			throw new RuntimeException(e.toString());
		}
	}
}
