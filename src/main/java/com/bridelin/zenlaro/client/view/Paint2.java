package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;

/**
 * Describes a paint by colour, alpha and a flat list of point coordinates.
 */
public interface Paint2 {

	/**
	 * @return this paint's color
	 */

	public Color2 getColor();

	/**
	 * @return this paint's alpha-value
	 */

	public byte getAlpha();

	/**
	 * @return the list of points defining this paint's geometry
	 */

	public int[] getPoints();
}
