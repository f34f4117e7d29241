package com.bridelin.crypto.digest;

// the hash under SeedKeystream
public final class SeedHash extends Sha1Digest {
}
