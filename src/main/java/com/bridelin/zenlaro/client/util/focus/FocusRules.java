package com.bridelin.zenlaro.client.util.focus;

/**
 * Which form items may take the input focus when a form opens. A read-only item never does;
 * the form picks the editable item types that can hold the focus itself.
 */
public final class FocusRules {

	private FocusRules() {
	}

	public static boolean supportsFocus(final boolean editable, final byte type) {
		return editable;
	}
}
