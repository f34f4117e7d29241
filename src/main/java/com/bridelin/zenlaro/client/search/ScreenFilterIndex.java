/*
 * Tracks which rows of a screen data reader pass a filter and, when the reader has group headers,
 * the distinct header values of its rows. The constructor reads the search settings from the
 * reader's question, runs reset once, and keeps a copy of the header set from that first pass.
 * activeValues later picks either that copy or the live set.
 */
package com.bridelin.zenlaro.client.search;

import com.bridelin.zenlaro.client.screen.data.ScreenData;
import com.bridelin.zenlaro.client.data.DataReader;

import java.util.Hashtable;

public final class ScreenFilterIndex {
	public boolean dirty;
	public final DataReader screen;
	public final boolean[] selected;
	public int rowCount;
	public int[] rowIndices;
	public static String checkedMarker = null;
	public final byte textCondition;
	public final boolean searchEnabled;
	public final boolean caseSensitive;
	private final byte filterMode;
	public String[] values;
	public final boolean collectValues;
	public final Hashtable uniqueValues;
	
	private final Hashtable initialValues;
	
	public ScreenFilterIndex(final DataReader screen) {
		this.screen = screen;
		this.selected = new boolean[this.screen.getRowCount()];
		this.searchEnabled = screen.isSearchEnabled();
		// The reader must be a ScreenData, or these casts throw ClassCastException.
		this.caseSensitive = ((ScreenData) screen).question.isScaled();
		this.filterMode = ((ScreenData) screen).question.getStcMode();
		this.textCondition = ((ScreenData) screen).question.getSeaMode();
		this.values = new String[this.screen.getColumnCount()];
		this.uniqueValues = new Hashtable();
		this.collectValues = this.screen.hasGroupHeaders();
		reset();
		// Taken after the first reset, so it holds every row's header; the Hashtable clone is
		// shallow and shares the String keys.
		this.initialValues = (Hashtable) this.uniqueValues.clone();
	}
	
	static {
		checkedMarker = "X";
	}
	
	/**
	 * The header set is cleared before it is refilled, so repeated calls drop values from earlier
	 * passes.
	 */
	public final void reset() {
		this.dirty = false;
		this.uniqueValues.clear();
		this.values = new String[this.screen.getColumnCount()];
		this.rowCount = this.screen.getRowCount();
		for (int i = 0; i < this.selected.length; i++) {
			this.selected[i] = true;
		}
		this.rowIndices = new int[this.rowCount];
		for (int i = 0; i < this.selected.length; i++) {
			this.rowIndices[i] = i;
			if (this.collectValues) {
				addValue(i);
			}
		}
	}
	
	/**
	 * The Hashtable serves as a set, with the same string as key and value; null headers are
	 * skipped.
	 */
	public final void addValue(int row) {
		String value = this.screen.getGroupHeader(row);
		// Collect each distinct value once.
		if ((value != null) && !this.uniqueValues.containsKey(value)) {
			this.uniqueValues.put(value, value);
		}
	}
	
	/**
	 * Mode 1 returns the snapshot from construction; any other mode returns the set built by the
	 * latest reset and addValue calls.
	 */
	public final Hashtable activeValues() {
		return this.filterMode == 1 ? this.initialValues : this.uniqueValues;
	}
}
