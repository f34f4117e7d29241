package com.bridelin.crypto.digest;

public class Sha256Digest extends Digest {

	public Sha256Digest() {
		super("SHA-256");
	}
}
