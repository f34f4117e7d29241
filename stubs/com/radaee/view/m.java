// Stand-in for the PDF SDK's page view layout: pages in rows down the view, fitted to its width.
package com.radaee.view;

import android.content.Context;

/**
 * A page whose flag is set shares its row with the next page (first flags in portrait, second in
 * landscape).
 */
public class m extends h {
    private static final int GAP = 4;
    private boolean[] portraitPairs;
    private boolean[] landscapePairs;

    public m(Context context) {
        super(context);
    }

    public void a(boolean[] portrait, boolean[] landscape) {
        portraitPairs = portrait;
        landscapePairs = landscape;
    }

    @Override
    protected void e() {
        if (b == null || d == 0 || b.b() == 0) {
            return;
        }
        int count = b.b();
        if (p == null) {
            p = new c_2[count];
            for (int idx = 0; idx < count; idx++) {
                p[idx] = new c_2(b, idx);
            }
        }
        boolean[] pairs = d >= e ? landscapePairs : portraitPairs;
        float widest = 0;
        for (int idx = 0; idx < count; idx++) {
            float rowWidth = b.d(idx);
            if (paired(pairs, idx)) {
                rowWidth += b.d(idx + 1);
                idx++;
            }
            widest = Math.max(widest, rowWidth);
        }
        m = (d - GAP * 2) / widest;
        if (l < m) {
            l = m;
        }
        f = Math.max(d, (int) (widest * l) + GAP * 2);
        int top = GAP;
        for (int idx = 0; idx < count; idx++) {
            boolean pair = paired(pairs, idx);
            int rowWidth = (int) (b.d(idx) * l) + (pair ? (int) (b.d(idx + 1) * l) : 0);
            int rowHeight = (int) (Math.max(b.c(idx), pair ? b.c(idx + 1) : 0) * l);
            int left = (f - rowWidth) / 2;
            p[idx].a(left, top, l);
            if (pair) {
                p[idx + 1].a(left + (int) (b.d(idx) * l), top, l);
                idx++;
            }
            top += rowHeight + GAP;
        }
        g = Math.max(e, top);
    }

    private boolean paired(boolean[] pairs, int idx) {
        return pairs != null && idx < pairs.length && pairs[idx] && idx + 1 < b.b();
    }

    /** The page under the view point, else the nearest page above or below. */
    @Override
    protected int b(int x, int y) {
        if (p == null) {
            return -1;
        }
        int cy = y + c.getCurrY();
        int cx = x + c.getCurrX();
        int best = 0;
        for (int idx = 0; idx < p.length; idx++) {
            // a later row, or the right page of the same row
            if (p[idx].k() <= cy && (p[idx].k() > p[best].k() || p[idx].j() <= cx)) {
                best = idx;
            }
        }
        return best;
    }
}
