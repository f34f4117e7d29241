package com.bridelin.crypto.digest;

/**
 * SHA-256 cut to the given number of bytes (at most 32).
 */
public final class SizedHash extends Sha256Digest {

	private final int size;

	public SizedHash(int size) {
		this.size = size;
	}

	@Override
	public int getDigestSize() {
		return size;
	}

	@Override
	public byte[] digest() {
		final byte[] hash = super.digest();
		final byte[] out = new byte[size];
		System.arraycopy(hash, 0, out, 0, Math.min(size, hash.length));
		return out;
	}
}
