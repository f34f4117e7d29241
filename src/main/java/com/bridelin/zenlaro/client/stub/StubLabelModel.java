/*
 * Extends StubBase, so it keeps those AnswerGroup constants, and adds the Cell getters. Text
 * getters build strings from the row number, so row 3 gives "label3" and "value3". The colour
 * getters return Color2.BLACK, and the byte, int and object getters return the same constant
 * whatever column is asked.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Cell;

public final class StubLabelModel extends StubBase implements Cell {
    @Override
    public final int getSpan() {
        return 10;
    }

    @Override
    public final String getRecordText(int row) {
        return "label" + row;
    }

    @Override
    public final byte getNamedByte(int row) {
        return 0;
    }

    @Override
    public final Color2 getRecordColor(int row) {
        return Color2.BLACK;
    }

    @Override
    public final String getText(int row) {
        return "value" + row;
    }

    @Override
    public final byte getNamedValueByte(int row) {
        return 0;
    }

    @Override
    public final Color2 getValueColor(int row) {
        return Color2.BLACK;
    }

    /**
     * The same int for every column, with no lookup.
     */
    @Override
    public final int readIntAt(int col) {
        return 0xF5F5F5;
    }

    @Override
    public final byte getByteValue(int col) {
        return 1;
    }

    /**
     * Null for each column, so callers must handle a missing object.
     */
    @Override
    public final Object getObject(int col) {
        return null;
    }

    @Override
    public final byte readByteAt(int col) {
        return 1;
    }

    /**
     * Returns 8, while getByteValue and readByteAt return 1.
     */
    @Override
    public final byte getValueByte(int col) {
        return 8;
    }

    @Override
    public final boolean isEventLink(int col) {
        return false;
    }

    @Override
    public final boolean isUrlLink(int col) {
        return false;
    }
}
