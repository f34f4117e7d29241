package com.honeywell.barcode;

import android.graphics.Point;

/**
 * Helper class to collect the bounding box of the barcode in an image.
 * */
public final class BarcodeBounds
{
	public Point topLeft, topRight, bottomRight, bottomLeft;
	private int imageWidth = 0;
	private int imageHeight = 0;
	
	/**
	 * bounds must hold at least 8 values, as x,y pairs in the order top-left, top-right,
	 * bottom-right, bottom-left. A shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public BarcodeBounds(int[] bounds, int imageWidth, int imageHeight)
	{
		topLeft = new Point(bounds[0], bounds[1]);
		topRight = new Point(bounds[2], bounds[3]);
		bottomRight = new Point(bounds[4], bounds[5]);
		bottomLeft = new Point(bounds[6], bounds[7]);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}
}
