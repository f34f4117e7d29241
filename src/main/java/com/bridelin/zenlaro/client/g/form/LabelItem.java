/*
 * Holds a pair of string keys with a rank and a mutable selected flag, and orders items by one of
 * the two keys through compareTo2.
 */
package com.bridelin.zenlaro.client.g.form;

import com.bridelin.util.StringUtils2;
import com.bridelin.zenlaro.client.search2.Orderable;

public final class LabelItem implements Orderable {
    public final String primaryKey;
    public final String secondaryKey;
    public final int rank;
    public boolean selected;
    private boolean sortByPrimary;

    public LabelItem(String primary, String secondary, int rank, boolean selected, boolean sortByPrimary) {
        this.primaryKey = primary;
        this.secondaryKey = secondary;
        this.rank = rank;
        this.selected = selected;
        this.sortByPrimary = sortByPrimary;
    }
    
    /**
     * Both shorter constructors set sortByPrimary to false, so such items sort by secondaryKey;
     * this one also leaves selected false.
     */
    public LabelItem(String primary, String secondary, int rank) {
        this(primary,secondary,rank,false, false);
    }
    public LabelItem(String primary, String secondary, int rank, boolean selected) {
        this(primary,secondary,rank,selected, false);
    }
    
    @Override
    public final int compareTo2(Object obj) {
        int ret = 0;
        if (obj != null && obj instanceof LabelItem) {
            LabelItem item = (LabelItem)obj;
            // This item's sortByPrimary alone picks the key; rank and selected never affect the
            // order, and a null or non-LabelItem argument gives 0.
            if (this.sortByPrimary) {
                ret = StringUtils2.compareNullSafe(this.primaryKey, item.primaryKey);
            } else {
                ret = StringUtils2.compareNullSafe(this.secondaryKey, item.secondaryKey);
            }
        }
        return ret;
    }
}
