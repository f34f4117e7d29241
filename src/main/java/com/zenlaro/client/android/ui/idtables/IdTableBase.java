/*
 * Supplies five fixed groups of int ids through overridable getters and merges them into one array
 * with getAllIds. Each getter builds a new array on every call, and getAllIds goes through the
 * getters, so a subclass override also changes the merged result.
 */
package com.zenlaro.client.android.ui.idtables;

public abstract class IdTableBase {

    protected int[] getCoreIds() {
        return new int[]{
                436273169, 436273156, 436273157, 436277249, 436277250, 436277254, 436277255, 436281345,
                436281347, 436281348, 436285441, 436285443, 436285444, 436289537, 436293633, 436289541,
                436297729, 436232193, 436305921, 436310017, 436314113, 436318209, 436322305, 436326401,
                436330497, 436334593, 436338689, 436342785, 436346881, 436346882
        };
    }

    protected int[] getExtraIds() {
        return new int[]{
                436350977, 436355073, 436359169, 436363265, 436367361, 436371457, 436383745, 436387841,
                437256193
        };
    }

    protected int[] getSequenceIds() {
        return new int[]{
                1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26,
                27, 28, 29, 30
        };
    }

    protected int[] getHeaderIds() {
        return new int[]{
                436375553, 453152779
        };
    }

    protected int[] getFooterIds() {
        return new int[]{
                436379649
        };
    }

    // Each group is prepended to the ids collected so far.
    protected int[] getAllIds() {
        // Resulting order is footer, header, sequence, extra, core: 1 + 2 + 30 + 9 + 30 = 72
        // entries, with no removal of duplicates.
        int[] allIds = new int[0];
        allIds = concatArrays(getCoreIds(), allIds);
        allIds = concatArrays(getExtraIds(), allIds);
        allIds = concatArrays(getSequenceIds(), allIds);
        allIds = concatArrays(getHeaderIds(), allIds);
        allIds = concatArrays(getFooterIds(), allIds);
        return allIds;
    }

    /**
     * Returns a new array holding all of a followed by all of b; either input may be empty.
     */
    protected static int[] concatArrays(int[] a, int[] b) {
        int aLen = a.length;
        int bLen = b.length;
        int[] c = new int[aLen + bLen];
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }
}
