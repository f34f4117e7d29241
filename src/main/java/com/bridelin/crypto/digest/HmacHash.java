package com.bridelin.crypto.digest;

// the hash under DefaultHmac
public final class HmacHash extends Sha256Digest {
}
