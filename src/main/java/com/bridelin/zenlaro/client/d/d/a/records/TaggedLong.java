/*
 * Immutable pair of a tag string and a long timestamp, each set once.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

public final class TaggedLong {
	
	public final String tag;
	public final long timestamp;
	
	public TaggedLong(String tag, long timestamp) {
		this.tag = tag;
		this.timestamp = timestamp;
	}
}
