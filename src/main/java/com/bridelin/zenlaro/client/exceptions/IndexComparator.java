/*
 * Orders IntPair values by their first field, ascending, wherever an ObjectComparator is expected;
 * the held TableScreen plays no part in the comparison.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.core.movelet.screen.types.table.TableScreen;
import com.bridelin.zenlaro.client.search2.ObjectComparator;

final class IndexComparator implements ObjectComparator {

	final TableScreen screen;

	IndexComparator(TableScreen screen) {
		this.screen = screen;
	}


	@Override public final int compare(Object first, Object second) {
		IntPair left = (IntPair) first;
		IntPair right = (IntPair) second;
		// For example, pairs starting with 3 and 5 give 3 - 5 = -2, so the pair starting with 3
		// comes first.
		return left.first - right.first;
	}
}
