/*
 * Holds the filter result for a grid: which rows pass, the list of passing row indices in
 * ascending order, and the filter strings in use. reset makes every row pass, and
 * ScreenSorter.applyFilter writes these fields directly.
 */
package com.bridelin.zenlaro.client.search;

import com.bridelin.zenlaro.client.view.Grid;

public final class FilterState {
	public boolean changed;
	public final Grid config;
	private final int columnCount;
	public final boolean caseSensitive;
	public final boolean[] selected;
	public int matchCount;
	public int[] matchIndices;
	public String[] filterValues;
	public final boolean filterEnabled;
	
	public FilterState(Grid config) {
		this.config = config;
		this.selected = new boolean[this.config.getRowCount()];
		this.filterEnabled = true;
		this.caseSensitive = false;
		this.columnCount = this.config.getColumnCount();
		this.filterValues = new String[this.columnCount];
		reset();
	}
	
	/**
	 * Sets matchIndices to 0..n-1 with matchCount n. The array is sized from the grid's current
	 * row count but filled up to selected.length, so the row count must not change after
	 * construction.
	 */
	public final void reset() {
		this.changed = false;
		this.filterValues = new String[this.columnCount];
		this.matchCount = this.config.getRowCount();
		for (int i = 0; i < this.selected.length; i++) {
			this.selected[i] = true;
		}
		this.matchIndices = new int[this.matchCount];
		for (int i = 0; i < this.selected.length; i++) {
			this.matchIndices[i] = i;
		}
	}
}
