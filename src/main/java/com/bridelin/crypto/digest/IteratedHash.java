package com.bridelin.crypto.digest;

/**
 * PBKDF1-style hash: T1 = H(data || salt), Tn = H(Tn-1), for the given number of iterations.
 * A null salt counts as empty.
 */
public final class IteratedHash implements HashEngine {

	private final HashEngine base;
	private final int iterations;
	private final byte[] salt;

	public IteratedHash(HashEngine base, int iterations, byte[] salt) {
		this.base = base;
		this.iterations = iterations;
		this.salt = salt;
		base.reset();
	}

	@Override
	public int getDigestSize() {
		return base.getDigestSize();
	}

	@Override
	public void reset() {
		base.reset();
	}

	@Override
	public void update(byte data) {
		base.update(data);
	}

	@Override
	public void update(byte[] data) {
		base.update(data);
	}

	@Override
	public void update(byte[] data, int offset, int length) {
		base.update(data, offset, length);
	}

	@Override
	public byte[] digest() {
		if (salt != null)
			base.update(salt);
		byte[] hash = base.digest();
		for (int i = 1; i < iterations; i++) {
			base.update(hash);
			hash = base.digest();
		}
		return hash;
	}

	@Override
	public int doFinal(byte[] out, int offset) {
		final byte[] hash = digest();
		System.arraycopy(hash, 0, out, offset, hash.length);
		return hash.length;
	}
}
