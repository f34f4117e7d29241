/*
 * Pairs a hot-key string with an arbitrary payload in two final fields, set once by the
 * constructor with no null checks.
 */
package com.bridelin.zenlaro.client.event2;

public final class HotkeyEventData {
	public final String hotKey;
	public final Object eventData;

	public HotkeyEventData(final String hotKey, final Object eventData) {
	    this.hotKey = hotKey;
	    this.eventData = eventData;
	}

	@Override
	public final String toString() {
		return "HotkeyEventData [hotKey=" + this.hotKey + ", eventData=" + this.eventData + "]";
	}

}
