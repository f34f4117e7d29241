/*
 * Answers TableModel queries with constants on top of DefaultItem, with no state, so results
 * depend only on arguments. Array getters return a new empty array rather than null, except
 * getNames, which returns null, and getVector, which returns a fresh array of three zeros. Text
 * getters that vary append the index to a fixed prefix; the others return null or "". All three
 * byte-keyed checks return false.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.ui.form.data.TableModel;
import com.bridelin.zenlaro.client.g.form.HorizontalGroupItem;
import com.bridelin.zenlaro.client.g.form.LabelItem;
import com.bridelin.zenlaro.client.g.form.LabelSpec;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.util.text.TextScorer;

/**
 * Fixed table model. getColumnCount3 reports 10 while the row getters report 0, false or -1. Text
 * getters build strings from the index, so getRowValue(4) gives "val4" and getHintAt(4) gives
 * "hint4".
 */
public final class StubTableModel extends DefaultItem implements TableModel {
    @Override
    public final byte getWeight() {
        return 5;
    }

    @Override
    public final byte getOrderAt(int seq) {
        return 0;
    }

    @Override
    public final String getRowLabel(int seq) {
        return "text" + seq;
    }

    @Override
    public final String getRowValue(int seq) {
        return "val" + seq;
    }

    @Override
    public final int getColumnCount3() {
        return 10;
    }

    /**
     * A new zero-length array on each call, so callers can loop over it without a null check.
     */
    @Override
    public final LabelItem[] getLabelItems(int id) {
        return new LabelItem[0];
    }

    @Override
    public final String getCellText(int rowIdx) {
        return null;
    }

    @Override
    public final short getCellWidth(int index) {
        return 0;
    }

    @Override
    public final boolean isSortable() {
        return false;
    }

    @Override
    public final byte getCellFlags(int column) {
        return 0;
    }

    @Override
    public final boolean isExpanded() {
        return true;
    }

    @Override
    public final byte getLevelAt(int row) {
        return 0;
    }

    @Override
    public final byte getCellState(int row) {
        return 0;
    }

    @Override
    public final Color2 getForegroundAt(int col) {
        return Color2.BLACK;
    }

    @Override
    public final Color2 getBackgroundAt(int index) {
        return Color2.BLACK;
    }

    /**
     * Returns -1 for every seq, while the neighbouring byte getters return 0.
     */
    @Override
    public final byte getPriorityAt(int seq) {
        return -1;
    }

    @Override
    public final boolean isKnownByte(byte marker) {
        return false;
    }

    /**
     * Like getIndices and getSubGroups, returns an empty array whatever the key.
     */
    @Override
    public final int[] getIndexList(byte table) {
        return new int[0];
    }

    @Override
    public final int getCountAt(int seq) {
        return 0;
    }

    @Override
    public final boolean isVisibleAt(int seq) {
        return false;
    }

    @Override
    public final Object getRowData(int seq) {
        return null;
    }

    @Override
    public final boolean isEnabledAt(int seq) {
        return false;
    }

    @Override
    public final boolean isSelectedAt(int seq) {
        return false;
    }

    /**
     * False for any target and candidates, an empty candidates array included.
     */
    @Override
    public final boolean containsAll(int target, int[] candidates) {
        return false;
    }

    /**
     * An empty string rather than null, whatever the offset and operator.
     */
    @Override
    public final String formatValue(int ofs, String operator) {
        return "";
    }

    @Override
    public final boolean isLockedAt(int seq) {
        return false;
    }

    @Override
    public final boolean isExpanded3() {
        return false;
    }

    /**
     * getDefaultRow and getLastRow are both -1 although getColumnCount3 is 10, so callers must
     * check before using either as an index.
     */
    @Override
    public final int getDefaultRow() {
        return -1;
    }

    @Override
    public final int getLastRow() {
        return -1;
    }

    @Override
    public final int getTopOffset(int ordering) {
        return 0;
    }

    @Override
    public final int getLeftOffset(int offset) {
        return 0;
    }

    /**
     * A span of 1 for each index, while the group, padding and offset getters return 0.
     */
    @Override
    public final int getSpan(int index) {
        return 1;
    }

    @Override
    public final int getGroup(int index) {
        return 0;
    }

    @Override
    public final LabelSpec[] getSubGroups(int offset) {
        return new LabelSpec[0];
    }

    @Override
    public final byte getAnchor(int gridSize) {
        return 0;
    }

    @Override
    public final int getPadding(int index) {
        return 0;
    }

    @Override
    public final int[] getIndices(int row) {
        return new int[0];
    }

    /**
     * Null, unlike the other array getters here, so callers must null-check it.
     */
    @Override
    public final String[] getNames(int row) {
        return null;
    }

    @Override
    public final String getTitleAt(int seq) {
        return null;
    }

    @Override
    public final boolean isDisabled(int seq) {
        return false;
    }

    @Override
    public final boolean isCheckedAt(int seq) {
        return false;
    }

    @Override
    public final LabelSpec getParentGroup(int group) {
        return null;
    }

    @Override
    public final byte getStatusAt(int seq) {
        return 0;
    }

    @Override
    public final byte getRowState(int seq) {
        return 0;
    }

    @Override
    public final String getHintAt(int index) {
        return "hint" + index;
    }

    /**
     * The prefix has a capital T, so 4 gives "subText4", unlike the all-lowercase prefixes
     * elsewhere.
     */
    @Override
    public final String getSubtitleAt(int index) {
        return "subText" + index;
    }

    @Override
    public final byte getModeAt(int index) {
        return 0;
    }

    /**
     * Uses the two-argument Color2 constructor and makes a new object per call; getRowIcon builds
     * an equal but separate one.
     */
    @Override
    public final Color2 getRowBounds(int index) {
        return new Color2((byte) 0, (byte) 0);
    }

    /**
     * Appends the index, so 2 gives "valueInfo2".
     */
    @Override
    public final String getValueInfo(int index) {
        return "valueInfo" + index;
    }

    @Override
    public final byte getRowExtra(int index) {
        return 0;
    }

    @Override
    public final Color2 getRowIcon(int index) {
        return new Color2((byte) 0, (byte) 0);
    }

    @Override
    public final boolean isByteEnabled(byte target) {
        return false;
    }

    /**
     * The outer array has zero length, and all five arguments are ignored.
     */
    @Override
    public final HorizontalGroupItem[][] buildGrid(byte flags, byte target, byte intensity,
            short window, TextScorer dimensions) {
        return new HorizontalGroupItem[0][];
    }

    /**
     * Returns 2 for every k.
     */
    @Override
    public final byte getByteCode(byte k) {
        return 2;
    }

    @Override
    public final byte getOrdinal(int index) {
        return 1;
    }

    @Override
    public final boolean isPinned(int index) {
        return false;
    }

    @Override
    public final byte getStatus(int row) {
        return 0;
    }

    @Override
    public final int getTotal(int index) {
        return 0;
    }

    @Override
    public final byte getUnit(int key) {
        return 0;
    }

    /**
     * A new array of length 3 on each call, so a caller may change it without affecting later
     * calls.
     */
    @Override
    public final int[] getVector(int index) {
        return new int[] {0, 0, 0};
    }

    @Override
    public final boolean isExtended(int index) {
        return false;
    }

    @Override
    public final int getYOffset(int unused) {
        return 0;
    }

    @Override
    public final byte getZOffset(int index) {
        return 0;
    }

    @Override
    public final byte getMaxRows() {
        return 0;
    }

    /**
     * True for every index, so more than one row can report being first.
     */
    @Override
    public final boolean isFirstRow(int index) {
        return true;
    }

    @Override
    public final String getFooterText() {
        return null;
    }

    @Override
    public final boolean isByteAllowed(byte target) {
        return false;
    }

    /**
     * Returns -1 for any remaining, while getPrevByte returns 0.
     */
    @Override
    public final byte getNextByte(byte remaining) {
        return -1;
    }

    @Override
    public final byte getPrevByte(byte remaining) {
        return 0;
    }

    @Override
    public final boolean isSorted(int index) {
        return false;
    }
}
