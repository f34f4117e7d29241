package com.bridelin.crypto.digest;

public class Md5Digest extends Digest {

	public Md5Digest() {
		super("MD5");
	}
}
