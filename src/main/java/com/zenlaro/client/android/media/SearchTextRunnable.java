/*
 * Runnable posted by ScrollingScreenView.setSearchText; it sets the search bar text and asks the
 * screen callbacks to show the list filtered by that text.
 */
package com.zenlaro.client.android.media;

import com.bridelin.zenlaro.client.form.events.StringChoices;

final class SearchTextRunnable implements Runnable {
	final ScrollingScreenView owner;
	final String text;

	SearchTextRunnable(ScrollingScreenView owner, String text) {
		this.owner = owner;
		this.text = text;
	}

	@Override
	public final void run() {
		// A null text does nothing, while the list request is still sent when the owner has no
		// search bar.
		if (this.text != null) {
			if (owner.answerView != null) {
				owner.answerView.setSearchText(this.text);
			}
			owner.screenContext.showList(new StringChoices(owner.screenModel.getPadding(), this.text));
		}
	}
}
