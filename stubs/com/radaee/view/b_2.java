// Stand-in for the PDF SDK's text search state, stepped by the render thread.
package com.radaee.view;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

/**
 * Text a, case b, whole word c, page d, hit e of f, loaded page g and its hits i in document h,
 * direction j, stop flag k. The worker runs a step between a() and c().
 */
public class b_2 {
    public String a;
    public boolean b;
    public boolean c;
    public int d;
    public int e;
    public int f;
    public Page g;
    public Document h;
    public Page.Finder i;
    public int j;
    public volatile boolean k;
    private boolean running;

    /** A step starts. */
    public synchronized void a() {
        running = true;
    }

    /** Waits until a step handed to the worker (k clear) is over. */
    public synchronized void b() {
        while (running && !k) {
            try {
                wait();
            } catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** The step is over. */
    public synchronized void c() {
        running = false;
        notifyAll();
    }

    /** Ends the search: stops the worker's step and releases the loaded page. */
    public void d() {
        b();
        k = true;
        if (i != null) {
            i.b();
            i = null;
        }
        if (g != null) {
            g.a();
            g = null;
        }
        e = -1;
        f = 0;
    }

    /** Draws the current hit on the page. */
    public void a(Canvas canvas, c_2 page, int scrollX, int scrollY) {
        int start = i == null ? -1 : i.a(e);
        if (g == null || start < 0) {
            return;
        }
        float[] box = new float[4];
        Paint paint = new Paint();
        paint.setARGB(80, 255, 255, 0);
        int x0 = page.c(scrollX);
        int y0 = page.d(scrollY);
        for (int ci = start; ci < start + a.length() && ci < g.length(); ci++) {
            g.a(ci, box);
            canvas.drawRect(x0 + page.a(box[0]), y0 + page.b(box[3]), x0 + page.a(box[2]), y0 + page.b(box[1]), paint);
        }
    }

    public void a(BMP bmp, c_2 page, int scrollX, int scrollY) {
        a(bmp.c(), page, scrollX, scrollY);
    }
}
