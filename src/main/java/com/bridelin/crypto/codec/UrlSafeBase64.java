package com.bridelin.crypto.codec;

/**
 * Base64 with the URL and file name safe alphabet (RFC 4648 section 5), written without
 * padding; decode takes text with or without padding.
 */
public final class UrlSafeBase64 {

	private UrlSafeBase64() {
	}

	public static byte[] encode(byte[] data) {
		return java.util.Base64.getUrlEncoder().withoutPadding().encode(data);
	}

	public static byte[] decode(byte[] text) {
		return java.util.Base64.getUrlDecoder().decode(text);
	}
}
