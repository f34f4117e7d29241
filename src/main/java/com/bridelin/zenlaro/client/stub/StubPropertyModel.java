/*
 * Answers PropertyModel queries with constants on top of DefaultItem. getCount reports 10 entries,
 * and getLabel prefixes the position with "text", so 2 gives "text2". The other getters return 0,
 * 1, false, null or Color2.BLACK for every position. getDefaultIndex returns -1 and isActive
 * returns false for every item.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.ui.form.data.PropertyModel;
import com.bridelin.zenlaro.client.model2.Color2;

public final class StubPropertyModel extends DefaultItem implements PropertyModel {
    @Override
    public final byte getWeight() {
        return 0;
    }

    @Override
    public final String getLabel(int seq) {
        return "text" + seq;
    }

    @Override
    public final Object getOwner(int index) {
        return null;
    }

    @Override
    public final int getCount() {
        return 10;
    }

    @Override
    public final byte getOrder(int seq) {
        return 0;
    }

    @Override
    public final byte getFlags(int seq) {
        return 1;
    }

    @Override
    public final Color2 getColor(int position) {
        return Color2.BLACK;
    }

    @Override
    public final byte getLevel(int seq) {
        return 0;
    }

    /**
     * -1 lies outside the range 0..9 implied by getCount, so callers that index with it must check
     * it first.
     */
    @Override
    public final int getDefaultIndex() {
        return -1;
    }

    @Override
    public final byte getMode(int seq) {
        return 0;
    }

    /**
     * getOffset and getSize are 0 for every position, whatever getCount reports.
     */
    @Override
    public final int getOffset(int seq) {
        return 0;
    }

    @Override
    public final boolean isActive(int item) {
        return false;
    }

    @Override
    public final int getSize(int seq) {
        return 0;
    }

    @Override
    public final byte getStep(int seq) {
        return 0;
    }
}
