/*
 * Mutable holder for a key string and a value string.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

public final class StringPair {
	public String key;
	public String value;
	
	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
