/*
 * Computes a keyed hash in the HMAC pattern over a HashEngine: init feeds the inner-padded key,
 * update streams data, and doFinal hashes the outer-padded key followed by the inner result and
 * keeps the first half of the digest.
 */
package com.bridelin.crypto.hmac;

import com.bridelin.crypto.digest.HashEngine;

public class HmacEngine implements Mac {

    private byte[] key = null;
    private final HashEngine digest;
    private final int macLength;

	private HmacEngine(HashEngine digest, int macLength) {
		this.digest = digest;
		this.macLength = macLength;
    }
    
    public HmacEngine(HashEngine digest) {
    	// The MAC keeps half the digest, so a 32-byte digest gives a 16-byte MAC.
    	this(digest, digest.getDigestSize() / 2);
    }
	    
	/**
	 * Must come before update and doFinal; doFinal clears key, so every MAC needs a fresh init,
	 * and a null key fails in xorWithPad.
	 */
	@Override
	public final void init(byte[] key) {
		digest.reset();
        this.key = key;
        // inner pad
        xorWithPad(key, (byte) 0x36);
	}
	
	@Override
	public final  void update(byte[] data) {
		digest.update(data);
	}
	
	@Override
	public final byte[] doFinal() {
		byte inner[] = digest.digest();
		// outer pad
		xorWithPad(key, (byte) 0x5C);
        key = null;
		digest.update(inner);
		digest.doFinal(inner, 0);
		final byte[] mac = new byte[macLength];
		System.arraycopy(inner, 0, mac, 0, macLength);
		return mac;
	}
	
    private void xorWithPad(byte data[], byte oneByte)
    {
    	final int len = data.length;
    	final HashEngine d = digest;
        // the key is zero-padded to the 64-byte block of the hash
        for(int i = 0; i < Math.max(len, 64); i++)
            d.update((byte)((i < len ? data[i] : 0) ^ oneByte));
    }
}
