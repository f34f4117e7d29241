package com.bridelin.zenlaro.client.edi;

import com.zenlaro.client.android.transport.channel.Crc16Table;

/**
 * Integrity check value of a transaction (G85): the CRC-16 of the text as four hex digits.
 */
public final class TextCodec {

	public static String encode(String text) {
		int crc = 0;
		byte[] bytes = text.getBytes();
		for (int i = 0; i < bytes.length; i++) {
			crc = Crc16Table.table[(crc ^ bytes[i]) & 255] ^ crc >>> 8;
		}
		String hex = Integer.toHexString(crc).toUpperCase();
		return "0000".substring(hex.length()) + hex;
	}

	private TextCodec() {}
}
