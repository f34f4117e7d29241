/*
 * Notes an entry's page and record index, title, label, page number and an optional error; -1
 * marks an unset error code or page number.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.prepared.PreparedReply;
import com.bridelin.zenlaro.client.search2.Orderable;

public final class PageRef implements Orderable {

	int pageIndex;
	int recordIndex;
	short errorCode = -1;
	String errorText = null;
	String title;
	String label;
	int pageNumber = -1;


	public final String getKey() {
		// The key is null while the error code is still -1; otherwise PreparedReply builds it from
		// the code and text.
		return this.errorCode == -1 ? null : PreparedReply.buildKey(this.errorCode, this.errorText);
	}


	@Override public final int compareTo2(Object obj) {
		return 0;
	}
}
