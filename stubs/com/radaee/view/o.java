// Stand-in for the PDF SDK's thumbnail strip: pages side by side, fitted to the view's height; a tap picks a page.
package com.radaee.view;

import android.content.Context;

import com.radaee.pdf.Document;

public class o extends h {
    private static final int GAP = 4;
    public p callback;

    public o(Context context) {
        super(context);
        c(2);
    }

    public void open(Document doc, int tiles, int bgColor, l listener) {
        a(doc, tiles, bgColor, listener);
    }

    public void resize(int width, int height) {
        a(width, height);
    }

    @Override
    protected void e() {
        if (b == null || e == 0 || b.b() == 0) {
            return;
        }
        int count = b.b();
        if (p == null) {
            p = new c_2[count];
            for (int idx = 0; idx < count; idx++) {
                p[idx] = new c_2(b, idx);
            }
        }
        float tallest = 0;
        for (int idx = 0; idx < count; idx++) {
            tallest = Math.max(tallest, b.c(idx));
        }
        l = m = (e - GAP * 2) / tallest;
        int left = GAP;
        for (int idx = 0; idx < count; idx++) {
            p[idx].a(left, GAP, l);
            left += (int) (b.d(idx) * l) + GAP;
        }
        f = Math.max(d, left);
        g = e;
    }

    /** The page under the view point, else the nearest one to its left. */
    @Override
    protected int b(int x, int y) {
        if (p == null) {
            return -1;
        }
        int cx = x + c.getCurrX();
        int best = 0;
        for (int idx = 0; idx < p.length; idx++) {
            if (p[idx].j() <= cx) {
                best = idx;
            }
        }
        return best;
    }

    /** A tap picks the page under it. */
    @Override
    protected void a(float x, float y) {
        int page = b((int) x, (int) y);
        if (page >= 0) {
            e(page);
            if (callback != null) {
                callback.c(page);
            }
        }
    }

    /** Scrolls to the picked page. */
    public void e(int page) {
        b(page);
    }
}
