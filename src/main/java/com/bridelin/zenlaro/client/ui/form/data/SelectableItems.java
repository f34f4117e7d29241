package com.bridelin.zenlaro.client.ui.form.data;

/**
 * A screen of text items whose value may span several answers.
 */
public interface SelectableItems {
    boolean hasItems();

    /** The longest text the items hold: 1023 characters an answer. */
    int getWidthHint();
}
