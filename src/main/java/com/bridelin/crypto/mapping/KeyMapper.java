package com.bridelin.crypto.mapping;

/**
 * Maps the text of table keys and values to the bytes that get encrypted, and back.
 */
public interface KeyMapper {

	byte[] encode(String text);
	String decode(byte[] data);
}
