package com.bridelin.zenlaro.client.common.items;

/**
 * Item kinds of a screen's rows. Kind 9 is the spacer, the kind the multi-select and multi-field
 * screens build a SpacerView for.
 */
public final class ItemKinds {

	private static final byte SPACER = 9;

	private ItemKinds() {
	}

	public static boolean isSpacer(final byte kind) {
		return kind == SPACER;
	}
}
