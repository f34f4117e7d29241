/*
 * Orders Answer objects by ascending column index, the value RecordList.toBytes also reads; the
 * held RecordList is not used in compare.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.model.Answer;
import com.bridelin.zenlaro.client.search2.ObjectComparator;

final class RecordOrderComparator implements ObjectComparator {

	final RecordList recordList;


	RecordOrderComparator(RecordList list) {
		this.recordList = list;
	}


	@Override public final int compare(Object first, Object second) {
		return ((Answer) first).getColIndex() - ((Answer) second).getColIndex();
	}
}
