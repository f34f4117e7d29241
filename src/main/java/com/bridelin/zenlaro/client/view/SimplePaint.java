/*
 * Returns the alpha, color and points passed to the constructor, with no setters; the points array
 * is kept and handed out by reference, so changes to it show through.
 */
package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;

public final class SimplePaint implements Paint2 {

	private byte alpha;
	private Color2 color;
	private int[] points;

	public SimplePaint(final byte alpha, final Color2 color, final int[] points) {

		super();

		this.alpha = alpha;
		this.color = color;
		this.points = points;
	}

	// Paint2

	@Override
	public final Color2 getColor() {

		return color;
	}

	@Override
	public final byte getAlpha() {

		return alpha;
	}

	@Override
	public final int[] getPoints() {

		return points;
	}

}
