package com.bridelin.crypto.digest;

public class Sha1Digest extends Digest {

	public Sha1Digest() {
		super("SHA-1");
	}
}
