/*
 * Supplies a fixed ItemModel on top of DefaultItem with no fields, so each result depends only on
 * the index passed in, and calls may come in any order or repeat with the same result. getSize
 * reports 10. Only labels, offsets and parity vary with the index; the other getters return 0, 1,
 * false, null or Color2.BLACK.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.ui.form.data.ItemModel;
import com.bridelin.zenlaro.client.model2.Color2;

public final class StubItemModel extends DefaultItem implements ItemModel {
    @Override
    public final byte getWeight() {
        return 4;
    }

    /**
     * Plain concatenation, so 0 gives "item0", 7 gives "item7" and -1 gives "item-1".
     */
    @Override
    public final String getLabel(int index) {
        return "item" + index;
    }

    /**
     * Adds 10 and narrows to short, so 5 gives 15, while 32758 gives 32768, which wraps to -32768.
     */
    @Override
    public final short getOffset(int index) {
        return (short) (index + 10);
    }

    @Override
    public final int getSize() {
        return 10;
    }

    /**
     * Tests only the low bit, so 4 gives true and 7 gives false; negatives work as well, since -3
     * has its low bit set and gives false.
     */
    @Override
    public final boolean isEven(int index) {
        return ( index & 0x1 ) == 0;
    }

    @Override
    public final boolean isRoot() {
        return true;
    }

    @Override
    public final String getSubtitle(int index) {
        return null;
    }

    @Override
    public final boolean isExpanded() {
        return true;
    }

    @Override
    public final byte getDepth(int index) {
        return 0;
    }

    @Override
    public final byte getFlags(int index) {
        return 1;
    }

    @Override
    public final Object getOwner(int index) {
        return null;
    }

    @Override
    public final Color2 getColor(int index) {
        return Color2.BLACK;
    }

    @Override
    public final byte getLevel(int index) {
        return 0;
    }

    @Override
    public final boolean isLeaf() {
        return false;
    }

    /**
     * Fixed at -1 whatever getSize says, so callers that use it as an array position must check
     * for negatives first.
     */
    @Override
    public final int getIndex() {
        return -1;
    }

    @Override
    public final byte getPriority(int index) {
        return 0;
    }

    @Override
    public final byte getMode(int index) {
        return 0;
    }

    @Override
    public final int getOffsetAt(int index) {
        return 0;
    }

    @Override
    public final Color2 getDefaultColor() {
        return Color2.BLACK;
    }

    @Override
    public final int getRowCount(int index) {
        return 0;
    }

    @Override
    public final byte getStep(int index) {
        return 0;
    }

    @Override
    public final boolean isSelected(int index) {
        return false;
    }

    @Override
    public final boolean isChecked(int index) {
        return false;
    }

    @Override
    public final String getSubtitleText(int index) {
        return null;
    }

    @Override
    public final byte getAlignment(int index) {
        return 0;
    }

    /**
     * Unlike getColor, this returns null, so callers must null-check before using the result.
     */
    @Override
    public final Color2 getBounds(int index) {
        return null;
    }

    @Override
    public final String getTooltipText() {
        return null;
    }
}
