/*
 * Holds an index with one or more strings; the single-value constructor wraps its value in a
 * one-element array.
 */
package com.bridelin.zenlaro.client.form.events;

public final class StringChoices {
    public final  int index;
    public final String[] values;
    /**
     * Set true only by the array constructor, even when that array has one element; the array is
     * stored without copying.
     */
    public           boolean multiple                = false;

    public StringChoices(final int index, final String value) {

        this.index = index;
        this.values = new String[]{ value };
    }

    public StringChoices(final int index, final String values[]) {

        this.index = index;
        this.values = values;

        this.multiple = true;
    }
}
