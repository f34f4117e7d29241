/*
 * Adds filtering to ColumnSorter and keeps visibleIndices, the rows that pass the filter in sorted
 * order. It owns a new FilterState, so at first every row is visible. applyFilter rebuilds that
 * state from one filter string per column, and both applyFilter and toggleColumn end with reorder,
 * which lays the match list over the sort order.
 */
package com.bridelin.zenlaro.client.search2;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.search.FilterState;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.view.Grid;

public final class ScreenSorter extends ColumnSorter {
	public int[] visibleIndices;
	
	public ScreenSorter(Grid config) {
		super(config, new FilterState(config));
		
		this.visibleIndices = new int[this.sortedIndices.length];
		
		int matchIndex = 0;
		// No filter is active yet, so this copies sortedIndices.
		for (int i = 0; i < this.sortedIndices.length; i++) {
			this.visibleIndices[matchIndex] = this.sortedIndices[i];
			matchIndex++;
		}
	}
	
	public final int getMatchCount() {
		return this.filter.matchCount;
	}
	
	public final void applyFilter(String[] filterValues, String[][] values) {
		FilterState s = this.filter;
		
		if (s.filterEnabled) {
			int filters = 0;
			for (int f = 0; f < filterValues.length; f++) {
				if (!StringUtils2.isBlank(filterValues[f])) {
					filters = 1;
					break;
				}
			}
			
			// When every filter is blank, the state is reset and every row matches again.
			if (filters == 0) {
				s.reset();
			} else {
				s.changed = true;
				// The caller's array is stored by reference.
				s.filterValues = filterValues;
				
				int rowCount = s.config.getRowCount();
				// Filters combine with AND: each row is checked column by column, and the check
				// stops at the first column that fails. values must be indexed by row and then
				// column, and must cover every filter column.
				for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
					s.selected[rowIndex] = true;
					
					for (int fIndex = 0; fIndex < filterValues.length; fIndex++) {
						PreparedMoveletWithState m = s.config.getColumn(fIndex);
						
						String value = values[rowIndex][fIndex];
						
						boolean matched;
						if (s.selected[rowIndex]) {
							String filterValue = filterValues[fIndex];
							byte valueType = m.state.getType();
							// A blank filter is tested before the null check, so a blank filter
							// alone keeps a null cell.
							if (StringUtils2.isBlank(filterValue)) {
								matched = true;
							} else if (value == null) {
								matched = StringUtils2.equalsNullSafe(filterValue, value);
							} else if (valueType == 11) {
								// Checkbox columns: show all, only unchecked or only checked rows.
								if (filterValue.equals("CODE_CHKBOX_NOFILTER")) {
									matched = true;
								} else if (filterValue.equals("CODE_CHKBOX_UNSELECTED")) {
									matched = !StringUtils2.equalsNullSafe("X", value);
								} else if (filterValue.equals("X")) {
									// Only a cell equal to "X" counts as checked; any other filter
									// value on a checkbox column rejects the row.
									matched = StringUtils2.equalsNullSafe("X", value);
								} else {
									matched = false;
								}
							} else {
								// The trimmed filter must occur as a substring, ignoring case
								// unless caseSensitive is set. Example: " Ber " matches "Berlin"
								// because "ber" occurs in "berlin".
								filterValue = filterValue.trim();
								if (!s.caseSensitive) {
									filterValue = filterValue.toLowerCase();
									value = value.toLowerCase();
								}
								
								matched = value.indexOf(filterValue) != -1;
							}
						} else {
							matched = false;
						}
						s.selected[rowIndex] = matched;
						if (!s.selected[rowIndex]) {
							break;
						}
					}
				}
				
				// matchIndices is rebuilt in ascending row order, and reorder puts it into sort
				// order.
				s.matchCount = 0;
				for (int i = 0; i < s.selected.length; i++) {
					if (s.selected[i]) {
						s.matchCount++;
					}
				}
				s.matchIndices = new int[s.matchCount];
				int currentIndex = 0;
				for (int i = 0; i < s.selected.length; i++) {
					if (s.selected[i]) {
						s.matchIndices[currentIndex] = i;
						currentIndex++;
					}
				}
			}
		}
		
		reorder(this.filter.matchIndices);
	}
	
	public final String[] getFilterValues() {
		return this.filter.filterValues;
	}
	
	@Override
	public final void toggleColumn(int index, String[][] values, boolean applyFilter) {
		super.toggleColumn(index, values, applyFilter);
		reorder(this.filter.matchIndices);
	}
	
	/**
	 * For each sorted position, scans the match list and copies the row when found, so the result
	 * follows sortedIndices with one entry per match. The cost is rows times matches.
	 */
	private void reorder(int[] use) {
		this.visibleIndices = new int[use.length];
		
		final int rowCount = this.sortedIndices.length;
		
		int matchIndex = 0;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < use.length; j++) {
				if (use[j] == this.sortedIndices[i]) {
					this.visibleIndices[matchIndex] = use[j];
					matchIndex++;
				}
			}
		}
	}
}
