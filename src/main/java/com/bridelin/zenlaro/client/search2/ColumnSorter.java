/*
 * Keeps the rows of a grid in order, sorted by one column at a time. The constructor chooses the
 * first sort column and each column's direction from its state, then sorts once. toggleColumn
 * changes the sort column and direction and sorts again, reading either the raw row values or a
 * supplied value table. sortedIndices maps each sorted position to a row index.
 */
package com.bridelin.zenlaro.client.search2;

import com.bridelin.zenlaro.client.search.FilterState;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.MoveletState;
import com.bridelin.zenlaro.client.view.Grid;

public class ColumnSorter {
	protected final Grid columns;
	/**
	 * Exactly one entry is true after construction and after each toggle; applySort uses the first
	 * true one.
	 */
	protected final boolean[] primary;
	protected final boolean[] ascendingFlags;
	protected final int[] sortedIndices;
	protected final FilterState filter;
	
	public ColumnSorter(Grid columns, FilterState filter) {
		final int columnCount = columns.getColumnCount();
		
		this.columns = columns;
		this.primary = new boolean[columnCount];
		this.ascendingFlags = new boolean[columnCount];
		this.sortedIndices = new int[this.columns.getRowCount()];
		this.filter = filter;
		
		MoveletState s;
		boolean groupSet = false;
		for (int i = 0; i < columnCount; i++) {
			s = this.columns.getColumn(i).state;
			
			// The first column with a non-zero mode and the default-sort flag becomes the sort
			// column, and groupSet makes later ones ignored. Modes 0 and 1 start ascending; other
			// modes start descending.
			this.primary[i] = ((s.getMode() != 0) && s.isDefaultSort()) ? !groupSet : false;
			this.ascendingFlags[i] = (s.getMode() == 1) || (s.getMode() == 0);
			if (this.primary[i]) {
				groupSet = true;
			}
		}
		if (!groupSet) {
			this.primary[0] = true; // At least one as group index.
		}
		
		applySort(null, false);
	}
	
	private void applySort(String[][] values, boolean filtered) {
		int col = -1;
		for (int i = 0; i < this.primary.length; i++) {
			if (this.primary[i]) {
				col = i;
				break;
			}
		}
		
		final int rowCount = this.columns.getRowCount();
		
		if (col != -1) {
			final IndexedValue[] orderedIndices = new IndexedValue[rowCount];
			
			final MoveletState s = this.columns.getColumn(col).state;
			
			for (int i = 0; i < rowCount; i++) {
				final ContentStore row = this.columns.getRow(i);
				
				final byte type = s.getType();
				
				// When filtered is set, values must have an entry for every grid row, indexed by
				// row and then column, because all rows are sorted and not only the matching ones.
				final String currentValue = filtered ? values[i][col] : row.getString(s.getName());
				
				final boolean ascending = this.ascendingFlags[col];
				// groupFirst is false, so only the cell text and the column type decide the order;
				// IndexedValue handles nulls and typed parsing.
				final IndexedValue iv = new IndexedValue(i,
				                                         currentValue,
				                                         ascending,
				                                         type,
				                                         false,
				                                         null,
				                                         true);
				orderedIndices[i] = iv;
			}
			
			QuickSorter.sort(orderedIndices);
			
			for (int i = 0; i < orderedIndices.length; i++) {
				this.sortedIndices[i] = (orderedIndices[i] != null) ? orderedIndices[i].index : i;
			}
		} else {
			for (int i = 0; i < rowCount; i++) {
				this.sortedIndices[i] = i;
			}
		}
	}
	
	public void toggleColumn(int index, String[][] values, boolean filtered) {
		for (int i = 0; i < this.primary.length; i++) {
			if (i == index) {
				this.primary[i] = true;
				// Toggling flips the stored direction, so the first toggle of a column that starts
				// ascending sorts it descending. The other columns keep their flags.
				this.ascendingFlags[i] = !this.ascendingFlags[i];
			} else {
				this.primary[i] = false;
			}
		}
		
		applySort(values, filtered);
	}
	
	public final boolean isAscending(final int index) {
		return this.ascendingFlags[index];
	}
}
