/*
 * Lays out and scrolls the pages of a Document, draws the visible ones, and handles drag, fling,
 * pinch zoom, range marking and text search. a(Document, int, int, l) must run first. It tears
 * down earlier state with d(), creates and starts an e with handler u, and makes the b_2 search
 * state k. a(int, int) then allocates the view-sized bitmap. A Scroller holds the scroll offset,
 * which moves clamp to [0, f - d] by [0, g - e], and a(Canvas) recomputes the visible range [v, w)
 * through c() before drawing it. The hooks e(), d(int, int), f() and a(float, float) are empty
 * here, and b(int, int) returns 0.
 */
package com.radaee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Global;

public class h {
    protected Document b = null;
    protected Scroller c = null;
    /**
     * Scroll mode set by c(int). Modes 1 and 3 hold x while dragging, and modes 2 and 3 hold y.
     * Mode 3 also refuses flings, mode 4 blocks resizing, and mode 5 disables pinch zoom.
     */
    protected int h = 0;
    protected int o = 4;
    /**
     * View height in pixels; d is the width. Both are set by a(int, int).
     */
    protected int e;
    protected int d;
    /**
     * Visible page range: v is the first page and w is one past the last. c() maintains it, and
     * pages in [v, w) are the ones drawn.
     */
    protected int v;
    protected int w;
    /**
     * Page index last reported through t.a(int).
     */
    protected int x;
    /**
     * Content width; g is the content height. The scroll offset is kept within [0, f - d] and [0,
     * g - e].
     */
    protected int f;
    protected int g;
    /**
     * Zoom factor, changed by a pinch and by b(float, float, float).
     */
    protected float l;
    protected float m;
    protected c_2[] p = null;
    protected Bitmap i;
    protected BMP y;
    protected int q = -3355444;
    protected e j;
    protected b_2 k;
    protected Bitmap.Config a = Bitmap.Config.ARGB_8888;
    // touch state: 0 idle, 1 dragging, 2 pinch zooming, 3 marking a range on a page
    protected int r = 0;
    protected float z;
    protected float A;

    protected float B;
    protected float C;
    private float E;
    private float F;
    protected float n;
    private float G;
    private float H;
    private float I;
    private k J;
    /**
     * Set when the zoom changes. a() clears it once no visible page reports g().
     */
    protected boolean s = false;

    private GestureDetector D = null;
    protected l t = null;
    /**
     * Handler i, passed to the e created in a(Document, int, int, l).
     */
    protected Handler u;

    /**
     * Runs on message 100 while the scroller is idle. With s set, it waits until no visible page
     * reports g(), then clears s, calls f() on pages 0 up to w and calls t.a(false). Without s,
     * the first visible page whose a() is false triggers a single t.a(false).
     */
    protected final void a() {
        int startPage = this.v;
        int endPage = this.w;
        if (s) {
            int newCount = startPage;
            while (newCount < endPage) {
                c_2 page = this.p[newCount];
                if (page.g()) {
                    break;
                }
                newCount++;
            }
            if (newCount >= endPage) {
                this.s = false;
                for (int idx = 0; idx < endPage; idx++) {
                    this.p[idx].f();
                }
                if (this.t != null) {
                    this.t.a(false);
                }
            } else {
                return;
            }
        } else {
            int newCount = startPage;
            while (newCount < endPage) {
                c_2 page = this.p[newCount];
                if (!page.a()) {
                    if (this.t != null) {
                        this.t.a(false);
                    }
                    break;
                }
                newCount++;
            }
        }
    }

    /**
     * i calls the default Handler constructor, so h must be built on a thread with a Looper. x
     * starts at -1, so any first page index of 0 or more is reported.
     */
    public h(Context context) {
        this.u = new i(this);
        this.v = 0;
        this.w = 0;
        this.x = -1;
        this.y = new BMP();
        this.c = new Scroller(context);
        this.D = new GestureDetector(context, new j(this));
    }

    /**
     * Zero width or height is ignored, and mode 4 keeps the current bitmap. Otherwise the old
     * bitmap is recycled and replaced at the new size, and e() runs before t is notified.
     */
    public void a(int newWidth, int newHeight) {
        if (newWidth == 0 || newHeight == 0) {
            return;
        }
        if (this.h != 4) {
            if (this.i != null) {
                this.i.recycle();
            }
            this.i = Bitmap.createBitmap(newWidth, newHeight, this.a);
            this.d = newWidth;
            this.e = newHeight;
            e();
            if (this.t != null) {
                this.t.a(false);
            }
        }
    }

    /**
     * t.a(true) is sent only while the scroller's animation is still running.
     */
    public final void b() {
        if (this.c.computeScrollOffset()) {
            if (this.t != null) {
                this.t.a(true);
            }
        }
    }

    protected void c() {
        // Skipped during a pinch, so the range stays fixed while scaling.
        if (this.r != 2) {
            // The pages under the top-left and bottom-right corners bound the new range; they are
            // put in order and the end is made exclusive. Pages leaving the old range at either
            // end go to j.c and get f(). Example: old [2, 6) with corners on pages 4 and 6 gives
            // [4, 7), so pages 2 and 3 are released.
            int firstPage = b(0, 0);
            int endPage = b(this.d, this.e);
            if (firstPage >= 0 && endPage >= 0) {
                if (firstPage > endPage) {
                    int swap = firstPage;
                    firstPage = endPage;
                    endPage = swap;
                }
                endPage++;
                // pages before the new range
                if (this.v < firstPage) {
                    int end = firstPage > this.w ? this.w : firstPage;
                    for (int idx = this.v; idx < end; idx++) {
                        c_2 page = this.p[idx];
                        this.j.c(page);
                        page.f();
                    }
                }
                // pages after the new range
                if (this.w > endPage) {
                    int begin = endPage < this.v ? this.v : endPage;
                    for (int idx = begin; idx < this.w; idx++) {
                        c_2 page = this.p[idx];
                        this.j.c(page);
                        page.f();
                    }
                }
            } else {
                // If either corner hits no page, every old visible page is released and the range
                // becomes empty.
                for (int idx = this.v; idx < this.w; idx++) {
                    c_2 page = this.p[idx];
                    this.j.c(page);
                    page.f();
                }
                firstPage = 0;
                endPage = 0;
            }
            this.v = firstPage;
            this.w = endPage;
            // The page under the point a quarter of the way into the view counts as current;
            // t.a(int) is called only when it changes.
            int currentPage = b(this.d / 4, this.e / 4);
            if (this.t != null && currentPage != this.x) {
                this.t.a(this.x = currentPage);
            }
        }
    }

    /**
     * k.d is read for every drawn page, so k must already be set by a(Document, int, int, l).
     */
    public void a(Canvas canvas) {
        if (this.p == null) {
            return;
        }
        int scrollX = this.c.getCurrX();
        int scrollY = this.c.getCurrY();
        // Example: f = 1000 and d = 400 allow x in [0, 600], so an x of 650 becomes 600. When the
        // content is narrower than the view, f - d is negative and x becomes 0.
        int clampedX = scrollX > this.f - this.d ? this.f - this.d : scrollX;
        if (clampedX < 0) {
            clampedX = 0;
        }
        int clampedY = scrollY > this.g - this.e ? this.g - this.e : scrollY;
        if (clampedY < 0) {
            clampedY = 0;
        }
        // A coordinate is written back to the scroller only when the clamp changed it.
        if (clampedX != scrollX) {
            this.c.setFinalX(clampedX);
        } else {
            clampedX = scrollX;
        }
        if (clampedY != scrollY) {
            this.c.setFinalY(clampedY);
        } else {
            clampedY = scrollY;
        }

        c();
        int startPage = this.v;
        int endPage = this.w;
        int[] zBounds = null;
        int[] xBounds = null;
        // While s is set and dark mode is off, pages draw straight onto the canvas, and j.a gets
        // each page except during a pinch.
        if (this.s) {
            if (!Global.dark_mode) {
                canvas.drawColor(this.q);
                for (int idx = startPage; idx < endPage; idx++) {
                    c_2 pageObj = this.p[idx];
                    if (this.r != 2) {
                        this.j.a(pageObj);
                    }
                    if (zBounds == null || xBounds == null) {
                        zBounds = pageObj.a(clampedX, clampedY);
                        xBounds = pageObj.b(clampedX, clampedY);
                    }
                    pageObj.a(canvas, clampedX, clampedY);
                    if (this.k.d == idx) {
                        this.k.a(canvas, pageObj, clampedX, clampedY);
                    }
                }
            } else {
                // In dark mode, pages draw into bitmap i, and i passes through y.a(i), y.a() and
                // y.b(i) before it is copied to the canvas.
                this.i.eraseColor(this.q);
                Canvas canvas2 = new Canvas(this.i);
                for (int idx = startPage; idx < endPage; idx++) {
                    c_2 pageObj = this.p[idx];
                    if (this.r != 2) {
                        this.j.a(pageObj);
                    }
                    pageObj.a(canvas2, clampedX, clampedY);
                    if (zBounds == null || xBounds == null) {
                        zBounds = pageObj.a(clampedX, clampedY);
                        xBounds = pageObj.b(clampedX, clampedY);
                    }
                    if (this.k.d == idx) {
                        this.k.a(canvas2, pageObj, clampedX, clampedY);
                    }
                }
                this.y.a(this.i);
                this.y.a();
                this.y.b(this.i);
                canvas.drawBitmap(this.i, 0.0f, 0.0f, null);
            }
        } else {
            // Without s, pages draw into y, which is attached to i. y.a() runs only in dark mode
            // before i is written back and copied to the canvas.
            this.i.eraseColor(this.q);
            this.y.a(this.i);
            for (int idx = startPage; idx < endPage; idx++) {
                c_2 pageObj = this.p[idx];
                this.j.a(pageObj);
                if (zBounds == null || xBounds == null) {
                    zBounds = pageObj.a(clampedX, clampedY);
                    xBounds = pageObj.b(clampedX, clampedY);
                }
                pageObj.a(this.y, clampedX, clampedY);
                if (this.k.d == idx) {
                    this.k.a(this.y, pageObj, clampedX, clampedY);
                }
            }
            if (Global.dark_mode) {
                this.y.a();
            }
            this.y.b(this.i);
            canvas.drawBitmap(this.i, 0.0f, 0.0f, null);
        }
    }

    /**
     * Calling d() first lets a new document replace an old one. d() also recycles bitmap i, so
     * a(int, int) must run again before the bitmap paths of a(Canvas) use it.
     */
    public void a(Document doc, int tiles, int bgColor, l cb) {
        d();
        this.b = doc;
        this.j = new e(this.u);
        this.j.start();
        this.o = tiles;
        this.q = bgColor;
        this.k = new b_2();
        this.t = cb;
        e();
        if (this.t != null) {
            this.t.a(false);
        }
    }

    /**
     * Pages are passed to j.c before j.destroy() because the loop needs j. The scroller returns to
     * 0, 0 and the visible range is emptied. x becomes 0 here, not -1 as in the constructor.
     */
    public void d() {
        if (this.k != null) {
            this.k.d();
            this.k = null;
        }
        if (this.p != null) {
            int count = this.p.length;
            for (int idx = 0; idx < count; idx++) {
                if (this.p[idx] != null) {
                    this.j.c(this.p[idx]);
                }
            }
            this.p = null;
        }
        if (this.j != null) {
            this.j.destroy();
            this.j = null;
        }
        if (this.i != null) {
            this.i.recycle();
            this.i = null;
        }
        this.c.setFinalX(0);
        this.c.setFinalY(0);
        this.c.computeScrollOffset();
        this.v = 0;
        this.w = 0;
        this.x = 0;
        this.s = false;
    }

    protected void a(float dx, float dy) {
    }

    /**
     * Dispatches on touch state r and always returns true. In states 0 and 1 the gesture detector
     * sees each event first, and only events it does not consume drive dragging or start a pinch.
     */
    public final boolean a(MotionEvent event) {
        if (this.r != 0 && this.r != 1) {
            // During a pinch, the zoom is I * H / G. Example: zoom 1.0, a start distance of 200
            // and a current distance of 300 give 1.5.
            if (this.r == 2 && this.h != 5) {
                switch (event.getActionMasked()) {
                    case 1:
                    case 3:
                    case 6:
                        if (this.r == 2) {
                            // Lifting or cancelling a finger ends the pinch: the final zoom is
                            // applied, t is notified and f() runs.
                            this.r = 0;
                            float dx = event.getX(0) - event.getX(1);
                            float dy = event.getY(0) - event.getY(1);
                            this.H = Global.sqrtf(dx * dx + dy * dy);
                            float newZoom = this.I * this.H / this.G;
                            // Changes under about 0.1 percent are ignored. Otherwise the layout is
                            // redone and the scroll is moved so that point J stays under the
                            // midpoint.
                            if (this.l / newZoom > 1.0001 || this.l / newZoom < 0.999) {
                                this.l = newZoom;
                                e();
                                a(this.J, (int) this.z, (int) this.A);
                            }
                            if (this.t != null) {
                                this.t.a(false);
                            }
                            f();
                        }
                        break;
                    case 2:
                        if (this.r == 2) {
                            float dx = event.getX(0) - event.getX(1);
                            float dy = event.getY(0) - event.getY(1);
                            this.H = Global.sqrtf(dx * dx + dy * dy);
                            float newZoom = this.I * this.H / this.G;
                            if (this.l / newZoom > 1.0001 || this.l / newZoom < 0.999) {
                                this.l = newZoom;
                                e();
                                a(this.J, (int) this.z, (int) this.A);
                            }
                        }
                        break;
                }
            } else if (this.r == 3) {
                // Marking: down clears every page's marks and records the start point. Each move
                // re-marks from the start to the current point, and up or cancel also calls t.b().
                switch (event.getActionMasked()) {
                    case 0:
                        this.z = event.getX();
                        this.A = event.getY();
                        if (this.p != null) {
                            int count = this.p.length;
                            for (int idx = 0; idx < count; idx++) {
                                this.p[idx].e();
                            }
                            if (this.t != null) {
                                this.t.a(false);
                            }
                        }
                        break;
                    case 1:
                    case 3:
                        this.E = event.getX();
                        this.F = event.getY();
                        a(this.z, this.A, this.E, this.F);
                        if (this.t != null) {
                            this.t.b();
                        }
                        break;
                    case 2:
                        this.E = event.getX();
                        this.F = event.getY();
                        a(this.z, this.A, this.E, this.F);
                        break;
                }
            }
        } else if (!this.D.onTouchEvent(event)) {
            // Drag offset is the offset at touch-down plus the distance the finger has moved back.
            // Example: B = 100, z = 300 and E = 250 give x = 150. Modes 1 and 3 keep x at B and
            // modes 2 and 3 keep y at C, then both are clamped to the content.
            switch (event.getActionMasked()) {
                case 0:
                    if (this.r == 0) {
                        // A new touch stops any running fling, so the drag starts from the current
                        // offset.
                        this.c.forceFinished(true);
                        this.c.abortAnimation();
                        this.B = this.c.getCurrX();
                        this.C = this.c.getCurrY();
                        this.z = event.getX();
                        this.A = event.getY();
                        this.r = 1;
                    }
                    break;
                case 1:
                case 3:
                    if (this.r == 1) {
                        this.E = event.getX();
                        this.F = event.getY();
                        int newX = (int) (this.B + this.z - this.E);
                        int newY = (int) (this.C + this.A - this.F);
                        if (this.h == 1 || this.h == 3) {
                            newX = (int) this.B;
                        }
                        if (this.h == 2 || this.h == 3) {
                            newY = (int) this.C;
                        }
                        if (this.d + newX > this.f) {
                            newX = this.f - this.d;
                        }
                        if (newX < 0) {
                            newX = 0;
                        }
                        if (this.e + newY > this.g) {
                            newY = this.g - this.e;
                        }
                        if (newY < 0) {
                            newY = 0;
                        }
                        this.c.setFinalX(newX);
                        this.c.setFinalY(newY);
                        // Ending the drag returns to idle and passes the final offset to the
                        // d(int, int) hook.
                        this.r = 0;
                        d(newX, newY);
                        if (this.t != null) {
                            this.t.a(false);
                        }
                    }
                    break;
                case 2:
                    if (this.r == 1) {
                        this.E = event.getX();
                        this.F = event.getY();
                        int newX = (int) (this.B + this.z - this.E);
                        int newY = (int) (this.C + this.A - this.F);
                        if (this.h == 1 || this.h == 3) {
                            newX = (int) this.B;
                        }
                        if (this.h == 2 || this.h == 3) {
                            newY = (int) this.C;
                        }
                        if (this.d + newX > this.f) {
                            newX = this.f - this.d;
                        }
                        if (newX < 0) {
                            newX = 0;
                        }
                        if (this.e + newY > this.g) {
                            newY = this.g - this.e;
                        }
                        if (newY < 0) {
                            newY = 0;
                        }
                        this.c.setFinalX(newX);
                        this.c.setFinalY(newY);
                        if (this.t != null) {
                            this.t.a(false);
                        }
                    }
                    break;
                case 5:
                    // A second finger during a drag starts a pinch unless the mode is 5. The
                    // midpoint becomes the focus, J records the document point under it, and the
                    // distance and zoom are saved. Visible pages get a(a) and j.c, and s is set.
                    if (event.getPointerCount() == 2 && this.r == 1 && this.h != 5) {
                        this.c.forceFinished(true);
                        this.c.abortAnimation();
                        this.z = (event.getX(0) + event.getX(1)) / 2.0f;
                        this.A = (event.getY(0) + event.getY(1)) / 2.0f;
                        float dx = event.getX(0) - event.getX(1);
                        float dy = event.getY(0) - event.getY(1);
                        this.J = c((int) this.z, (int) this.A);
                        this.G = Global.sqrtf(dx * dx + dy * dy);
                        this.H = this.G;
                        this.I = this.l;
                        int startPage = this.v;
                        int endPage = this.w;
                        for (int idx = startPage; idx < endPage; idx++) {
                            this.p[idx].a(this.a);
                            this.j.c(this.p[idx]);
                        }
                        this.s = true;
                        this.r = 2;
                    }
                    break;
            }
            return true;
        }
        return true;
    }

    /**
     * Hook called after size, zoom or document changes; empty in this class.
     */
    protected void e() {
    }

    public final c_2 a(int index) {
        return this.p != null && index >= 0 && index < this.p.length ? this.p[index] : null;
    }

    /**
     * Page index at a view point; callers treat a negative result as no page.
     */
    protected int b(int x, int y) {
        return 0;
    }

    /**
     * Returns a k holding the page index in a, and that page's a(x, scrollX) and b(y, scrollY) in
     * b and c. Returns null when there are no pages or no page is hit.
     */
    public final k c(int x, int y) {
        k point = null;
        if (this.p != null && this.p.length > 0) {
            int pageIndex = b(x, y);
            if (pageIndex >= 0) {
                point = new k(this);
                point.a = pageIndex;
                point.b = this.p[pageIndex].a((float) x, (float) this.c.getCurrX());
                point.c = this.p[pageIndex].b((float) y, (float) this.c.getCurrY());
            }
        }
        return point;
    }

    /**
     * Scrolls so that refPoint lands under (clickX, clickY): page origin plus zoom times the
     * point, minus the click position, clamped to the content. The y part measures the point from
     * this.b.c(page), so it runs opposite to refPoint.c.
     */
    private void a(k refPoint, int clickX, int clickY) {
        if (refPoint != null && this.p != null && refPoint.a >= 0 && refPoint.a < this.p.length) {
            float targetX = this.p[refPoint.a].j() + this.l * refPoint.b - clickX;
            float targetY = this.p[refPoint.a].k() + this.l * (this.b.c(refPoint.a) - refPoint.c) - clickY;
            if (targetX > this.f - this.d) {
                targetX = this.f - this.d;
            }
            if (targetX < 0.0f) {
                targetX = 0.0f;
            }
            if (targetY > this.g - this.e) {
                targetY = this.g - this.e;
            }
            if (targetY < 0.0f) {
                targetY = 0.0f;
            }
            this.c.forceFinished(true);
            this.c.abortAnimation();
            this.c.setFinalX((int) targetX);
            this.c.setFinalY((int) targetY);
            this.c.computeScrollOffset();
            if (this.t != null) {
                this.t.a(false);
            }
        }
    }

    /**
     * Puts the page origin from j() and k() at the view's top-left, clamped to the content.
     */
    public void b(int pageIdx) {
        if (this.p != null && pageIdx >= 0 && pageIdx < this.p.length) {
            float targetX = this.p[pageIdx].j();
            float targetY = this.p[pageIdx].k();
            if (targetX > this.f - this.d) {
                targetX = this.f - this.d;
            }
            if (targetX < 0.0f) {
                targetX = 0.0f;
            }
            if (targetY > this.g - this.e) {
                targetY = this.g - this.e;
            }
            if (targetY < 0.0f) {
                targetY = 0.0f;
            }
            this.c.forceFinished(true);
            this.c.abortAnimation();
            this.c.setFinalX((int) targetX);
            this.c.setFinalY((int) targetY);
            this.c.computeScrollOffset();
            if (this.t != null) {
                this.t.a(false);
            }
        }
    }

    /**
     * Fling velocities are negated and scaled by Global.fling_dis / 2, since scroll offset moves
     * opposite to the finger. No pages or mode 3 return false without flinging.
     */
    protected boolean a(float reserved, float velocityX, float velocityY) {
        if (this.p == null || this.h == 3) {
            return false;
        }
        int endX = (int) (-velocityX * Global.fling_dis / 2.0f);
        int endY = (int) (-velocityY * Global.fling_dis / 2.0f);
        this.c.fling(this.c.getCurrX(), this.c.getCurrY(), endX, endY, 0, this.f - this.d, 0, this.g - this.e);
        return true;
    }

    protected void d(int scrollX, int scrollY) {
    }

    protected void f() {
    }

    /**
     * Zooms around (focusX, focusY). The point under it is captured before the change, every page
     * gets a(a) and j.c, and s is set. After the relayout, a(k, int, int) brings the point back
     * under the focus.
     */
    public final void b(float newZoom, float focusX, float focusY) {
        if (this.p != null) {
            k focusPoint = c((int) focusX, (int) focusY);
            int count = this.p.length;
            for (int idx = 0; idx < count; idx++) {
                this.p[idx].a(this.a);
                this.j.c(this.p[idx]);
            }
            this.s = true;
            this.l = newZoom;
            e();
            a(focusPoint, (int) focusX, (int) focusY);
            if (this.t != null) {
                this.t.a(false);
            }
        }
    }

    public final float g() {
        return this.l;
    }

    public final float h() {
        return this.m;
    }

    public final void c(int scrollMode) {
        this.h = scrollMode;
    }

    /**
     * All marks are cleared, then only the page under the start point receives the range, together
     * with the scroll offset.
     */
    private void a(float startX, float startY, float endX, float endY) {
        if (this.p != null) {
            int pageCount = this.p.length;
            for (int idx = 0; idx < pageCount; idx++) {
                this.p[idx].e();
            }
            k startPoint = c((int) startX, (int) startY);
            if (startPoint != null) {
                this.p[startPoint.a].a(startX, startY, endX, endY, this.c.getCurrX(), this.c.getCurrY());
            }
            if (this.t != null) {
                this.t.a(false);
            }
        }
    }

    public final String i() {
        String result = null;
        if (this.p != null) {
            int pageCount = this.p.length;
            for (int idx = 0; idx < pageCount; idx++) {
                result = this.p[idx].d();
                if (result != null) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Prepares a search without running it. k.d() is called, the text is stored with both flags
     * off, and the start page is the one under the top-left corner. Held objects are released, and
     * e = -1 with f = 0 means nothing is loaded.
     */
    public final void a(String text) {
        if (this.p != null) {
            int page = b(0, 0);
            this.k.d();
            b_2 task = this.k;
            task.a = text;
            task.b = false;
            task.c = false;
            task.h = this.b;
            task.d = page;
            if (task.g != null) {
                if (task.i != null) {
                    task.i.b();
                    task.i = null;
                }
                task.g.a();
                task.g = null;
            }
            task.e = -1;
            task.f = 0;
        }
    }

    /**
     * Scrolls to the current result. Its rectangle from g.a is converted with the page's a and b
     * plus its origin. The scroll then moves just enough to keep the rectangle between one eighth
     * and seven eighths of the view, clamped to the content.
     */
    protected final void j() {
        if (this.p != null) {
            int page = this.k.d;
            if (page >= 0 && page < this.b.b()) {
                b_2 task = this.k;
                int resultIndex;
                float[] bounds;
                if (task.i != null && (resultIndex = task.i.a(task.e)) >= 0) {
                    bounds = new float[4];
                    task.g.a(resultIndex, bounds);
                } else {
                    bounds = null;
                }
                if (bounds != null) {
                    bounds[0] = this.p[page].a(bounds[0]) + this.p[page].j();
                    bounds[1] = this.p[page].b(bounds[1]) + this.p[page].k();
                    bounds[2] = this.p[page].a(bounds[2]) + this.p[page].j();
                    bounds[3] = this.p[page].b(bounds[3]) + this.p[page].k();
                    float centerX = this.c.getCurrX();
                    float centerY = this.c.getCurrY();
                    // Example: with d = 800 and a rectangle from 1000 to 1200, scroll x must lie
                    // in [500, 900]. So 950 becomes 900, and 700 stays.
                    if (centerX > bounds[0] - this.d / 8) {
                        centerX = bounds[0] - this.d / 8;
                    }
                    if (centerX < bounds[2] - (this.d * 7) / 8) {
                        centerX = bounds[2] - (this.d * 7) / 8;
                    }
                    if (centerY > bounds[1] - this.e / 8) {
                        centerY = bounds[1] - this.e / 8;
                    }
                    if (centerY < bounds[3] - (this.e * 7) / 8) {
                        centerY = bounds[3] - (this.e * 7) / 8;
                    }
                    if (centerX > this.f - this.d) {
                        centerX = this.f - this.d;
                    }
                    if (centerX < 0.0f) {
                        centerX = 0.0f;
                    }
                    if (centerY > this.g - this.e) {
                        centerY = this.g - this.e;
                    }
                    if (centerY < 0.0f) {
                        centerY = 0.0f;
                    }
                    this.c.forceFinished(true);
                    this.c.abortAnimation();
                    this.c.setFinalX((int) centerX);
                    this.c.setFinalY((int) centerY);
                    this.c.computeScrollOffset();
                    if (this.t != null) {
                        this.t.a(false);
                    }
                }
            }
        }
    }

    /**
     * Steps one result in the given direction; a negative direction goes back. Returns 0 when the
     * result was on the held page and is now in view. Returns 1 when message 2 is posted to j.a to
     * search further. Returns -1 with no pages, no text or no more results.
     */
    public final int d(int direction) {
        if (this.p == null) {
            return -1;
        }
        int resultCode = -1;
        b_2 task = this.k;
        // state: 1 next result is on the loaded page, 0 no more results, -1 the worker must search further
        int state;
        if (task.a == null) {
            state = 0;
        } else {
            if (!task.k) {
                task.b();
            }
            task.j = direction;
            task.a();
            if (task.g == null) {
                // k is cleared before posting because the loop for message 2 runs only while k is
                // clear. When the result is found on the held page, k stays set.
                task.k = false;
                state = -1;
            } else {
                task.k = true;
                if (direction < 0) {
                    if (task.e >= 0) {
                        task.e--;
                    }
                    if (task.e < 0) {
                        // Stepping past the first result of page 0, or past the last result of the
                        // last page, ends the search instead of posting.
                        if (task.d <= 0) {
                            state = 0;
                        } else {
                            task.k = false;
                            state = -1;
                        }
                    } else {
                        state = 1;
                    }
                } else {
                    if (task.e < task.f) {
                        task.e++;
                    }
                    if (task.e >= task.f) {
                        if (task.d >= task.h.b() - 1) {
                            state = 0;
                        } else {
                            task.k = false;
                            state = -1;
                        }
                    } else {
                        state = 1;
                    }
                }
            }
        }
        if (state == 1) {
            j();
            resultCode = 0;
        } else if (state != 0) {
            e thread = this.j;
            b_2 searchTask = this.k;
            thread.a.sendMessage(thread.a.obtainMessage(2, searchTask));
            resultCode = 1;
        }
        return resultCode;
    }

    public final int k() {
        return this.c.getCurrX();
    }

    public final int l() {
        return this.c.getCurrY();
    }

    @Override
    protected void finalize() throws Throwable {
        d();
        super.finalize();
    }
}
