/*
 * Orders PreparedAnswer objects by clientKey, with null keys first and other keys in ascending
 * string order. Equal keys, including two null keys, fall back to sequence in descending order,
 * and the held TableScreen is unused.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.prepared.PreparedAnswer;
import com.bridelin.zenlaro.client.core.movelet.screen.types.table.TableScreen;
import com.bridelin.zenlaro.client.search2.ObjectComparator;

final class LabelComparator implements ObjectComparator {

	final TableScreen screen;

	LabelComparator(TableScreen screen) {
		this.screen = screen;
	}


	@Override public final int compare(Object first, Object second) {
		PreparedAnswer left = (PreparedAnswer) first;
		PreparedAnswer right = (PreparedAnswer) second;
		String k1 = left.clientKey;
		String k2 = right.clientKey;
		if (k1 == null && k2 != null) {
			return -1;
		}
		if (k1 != null && k2 == null) {
			return 1;
		}
		if (k1 == null && k2 == null) {
			// The operands are reversed to give descending order: sequences 2 and 5 yield 5 - 2 =
			// 3, so the answer with sequence 5 comes first.
			return right.sequence - left.sequence;
		}
		if (!k1.equals(k2)) {
			return k1.compareTo(k2);
		}
		return right.sequence - left.sequence;
	}
}
