package com.bridelin.zenlaro.client.common.types;

/**
 * Answer row codes of the list screens. Code 9 is a row that shows an image (a spacer view)
 * instead of a selectable text, as the message and checklist screens build it.
 */
public final class ValueTypes {
	public static final byte IMAGE = 9;

	private ValueTypes() {
	}

	public static boolean isImageType(final byte type) {
		return type == IMAGE;
	}
}
