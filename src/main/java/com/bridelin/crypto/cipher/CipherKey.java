package com.bridelin.crypto.cipher;

import com.bridelin.crypto.mapping.KeyMapper;
import com.bridelin.util.StringUtils2;

/**
 * Maps text to its UTF-8 bytes and back.
 */
public class CipherKey implements KeyMapper {

	@Override
	public final byte[] encode(String text) {
		return StringUtils2.utf8Bytes(text);
	}

	@Override
	public final String decode(byte[] data) {
		return StringUtils2.bytesToUtf8(data);
	}
}
