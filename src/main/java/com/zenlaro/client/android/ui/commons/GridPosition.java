/*
 * Immutable row and column pair that HorizontalGroupLayout stores for each item index.
 */
package com.zenlaro.client.android.ui.commons;

public final class GridPosition {

	public GridPosition(int row, int column) {
		this.row = row;
		this.column = column;
	}
	
	final int row;
	final int column;
}
