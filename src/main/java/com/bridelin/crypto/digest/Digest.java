package com.bridelin.crypto.digest;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class Digest implements HashEngine {

	private final MessageDigest md;

	protected Digest(String algorithm) {
		try {
			md = MessageDigest.getInstance(algorithm);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e.toString());
		}
	}

	@Override
	public int getDigestSize() {
		return md.getDigestLength();
	}

	@Override
	public final void reset() {
		md.reset();
	}

	@Override
	public final void update(byte data) {
		md.update(data);
	}

	@Override
	public final void update(byte[] data) {
		md.update(data);
	}

	@Override
	public final void update(byte[] data, int offset, int length) {
		md.update(data, offset, length);
	}

	@Override
	public byte[] digest() {
		return md.digest();
	}

	@Override
	public final int doFinal(byte[] out, int offset) {
		final byte[] hash = digest();
		System.arraycopy(hash, 0, out, offset, hash.length);
		return hash.length;
	}
}
