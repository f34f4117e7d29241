/*
 * Models a color range from start and end ARGB ints and a depth byte, where a negative end point
 * counts as absent; resolve and average both pass their result through scale.
 */
package com.bridelin.zenlaro.client.model2;

import com.bridelin.util.ColorUtils;

public class ColorRange {

	public int start, end;
	public byte depth;

	private final boolean scaled;

	public ColorRange(final int start, final int end, final byte depth, final boolean scaled) {

		this.start = start;
		this.end = end;
		this.depth = depth;

		// The fields are already set when this throws, and the setters never repeat the check.
		if (start < 0 && end < 0) {

			throw new IllegalArgumentException();}

		this.scaled = scaled;
	}

	public final void setStart(final int start) {

		this.start = start;
	}

	public final void setEnd(final int end) {

		this.end = end;
	}

	public final void setDepth(final byte depth) {

		this.depth = depth;
	}

	private int scale(final int argb) {

		return scaled ? ColorUtils.withOpaqueAlpha(argb) : argb;
	}

	/** A negative start stands for no start color (see resolve). */
	public boolean hasStart() {

		return start >= 0;
	}

	public int getStart() {

		return scale(start);
	}

	public int getEnd() {

		return scale(end);
	}

	public final boolean isValid() {

		return depth > 0 && start != end;
	}

	public int resolve() {

		// Only an invalid range, with depth zero or less or start equal to end, resolves.
		if (isValid() || start < 0 && end < 0) {

			throw new IllegalStateException();}

		return scale(start >= 0 ? start : end);
	}

	public int average() {

		if (!isValid()) {

			return resolve();}

		int mean = 0;

		// average each of the three low color channels separately
		for (int i = 0; i < 3; ++i) {

			final int a = start >> 8 * i & 0xFF;
			final int b = end >> 8 * i & 0xFF;

			// Example: start 0x102030 and end 0x304050 give 0x203040, with the top byte zero
			// before scale.
			mean |= ((a + b) / 2 & 0xFF) << 8 * i;
		}

		return scale(mean);
	}
}
