/*
 * A form item holding a long value with min and max bounds; its display text is the decimal value.
 */
package com.bridelin.zenlaro.client.form.items;

public final class LongItem extends FormItem {

    private long                   value;
    private final long                   max;
    private final long                   min;

    public LongItem(final int onScreenId, final String groupName, final long initData) {

        super(onScreenId, groupName);
        this.value = initData;
        // The short constructor sets the bounds to the int range, -2147483648 to 2147483647,
        // widened to long.
        this.max = Integer.MAX_VALUE;
        this.min = Integer.MIN_VALUE;
    }

    public LongItem(final int onScreenId,
                    final String groupName,
                    final long initData,
                    final long min,
                    final long max) {
        super(onScreenId, groupName);
        this.value = initData;
        this.max = max;
        this.min = min;
    }

    @Override
	public final String getDisplayText(){

        // String.valueOf renders e.g. -42 as "-42"; the bounds play no part in the text.
        return String.valueOf(this.value);
    }
}
