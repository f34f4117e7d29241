package com.bridelin.crypto.codec;

import com.bridelin.util.StringUtils2;

/**
 * Base64 with the standard alphabet and '=' padding (RFC 4648 section 4).
 */
public final class Base64 {

	private Base64() {
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getEncoder().encode(data);
	}

	public static byte[] decode(String text) {
		return java.util.Base64.getDecoder().decode(StringUtils2.utf8Bytes(text));
	}
}
