/*
 * Holds a major and a minor number, both fixed at construction.
 */
package com.bridelin.zenlaro.client.d.d.a.records;

public final class VersionPair {

	private final int major;
	private final int minor;

	/** constructor */
	public VersionPair(int major, int minor) {
		this.major = major;
		this.minor = minor;
	}
}
