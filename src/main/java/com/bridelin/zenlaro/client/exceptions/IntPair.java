/*
 * Holds two ints that cannot change; its compareTo2 returns 0 for any argument, so all pairs count
 * as equal under it.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.search2.Orderable;

public final class IntPair implements Orderable {

	public final int first;
	public final int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}


	@Override public final int compareTo2(Object obj) {
		return 0;
	}
}
