/*
 * Mutable pair of an index and text; toString gives only the index, e.g. 4 becomes "4".
 */
package com.bridelin.zenlaro.client.form.items;

public final class IndexedLabel {

    public int    index;
    public            String text;

    public IndexedLabel(final int index, final String text) {
        this.index = index;
        this.text = text;
    }

    @Override
	public final String toString() {

        return String.valueOf(index);
    }
}
