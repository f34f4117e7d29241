package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Cell;

/**
 * Fixed cell model of 10 rows. Row text is built from the index, so row 3 gives "label3" and
 * "value3"; every other getter ignores its argument.
 */
public final class StubLabelModel extends StubBase implements Cell {
    @Override
    public final int getItemCount() {
        return 10;
    }

    @Override
    public final String getLabel(int row) {
        return "label" + row;
    }

    @Override
    public final byte getLevel(int row) {
        return 0;
    }

    @Override
    public final Color2 getColor(int row) {
        return Color2.BLACK;
    }

    @Override
    public final String getValueText(int row) {
        return "value" + row;
    }

    @Override
    public final byte getWeight(int row) {
        return 0;
    }

    @Override
    public final Color2 getBackground(int row) {
        return Color2.BLACK;
    }

    @Override
    public final int getSeed(int col) {
        // The same constant is returned for every column, whatever the argument.
        return 0xF5F5F5;
    }

    @Override
    public final byte getMode(int col) {
        return 1;
    }

    @Override
    public final Object getExtra(int col) {
        return null;
    }

    @Override
    public final byte getKind(int col) {
        return 1;
    }

    @Override
    public final byte getPriority(int col) {
        return 8;
    }

    @Override
    public final boolean isVisible(int col) {
        return false;
    }

    @Override
    public final boolean isSelected(int col) {
        return false;
    }
}
