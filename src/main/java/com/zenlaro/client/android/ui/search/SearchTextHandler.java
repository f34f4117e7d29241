/*
 * Delivers the delayed what-1 messages posted by SearchEditText back to its notifyQuery with the
 * text they carry; other codes are ignored.
 */
package com.zenlaro.client.android.ui.search;

import android.os.Handler;
import android.os.Message;

final class SearchTextHandler extends Handler {

	final SearchEditText editText;

	SearchTextHandler(SearchEditText editText) {
		this.editText = editText;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 1://text changed search -> notifyQuery()
			this.editText.notifyQuery((String) msg.obj);
		}
	}
}
