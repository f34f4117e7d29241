// Stand-in for the PDF SDK's laid-out page: its place and scale in the view's content, its rendering and marks.
package com.radaee.view;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.radaee.pdf.BMP;
import com.radaee.pdf.Document;
import com.radaee.pdf.Page;

public class c_2 {
    /** The current render job. */
    a_2 a;
    final Document b;
    final int c;
    /** Scale in pixels a point. */
    float l;
    private int x;
    private int y;
    private Bitmap preview;
    private float[] mark;
    private String marked;
    private Page page;

    c_2(Document doc, int index) {
        this.b = doc;
        this.c = index;
    }

    /** Places the page at content position (x, y) with the scale. */
    void a(int x, int y, float scale) {
        this.x = x;
        this.y = y;
        this.l = scale;
    }

    int width() {
        return (int) (b.d(c) * l);
    }

    int height() {
        return (int) (b.c(c) * l);
    }

    /** True unless a render is still under way. */
    public boolean a() {
        return a == null || a.done;
    }

    /** True while a render is under way. */
    public boolean g() {
        return a != null && !a.done;
    }

    /** Drops the preview kept while the scale changed. */
    public void f() {
        if (preview != null) {
            preview.recycle();
            preview = null;
        }
    }

    /** Keeps the current rendering as a preview to draw while the page renders at a new scale. */
    public void a(Bitmap.Config config) {
        if (a != null && a.bitmap != null && preview == null) {
            preview = a.bitmap.copy(config, false);
        }
    }

    /** Top-left corner in the view for the scroll position. */
    public int[] a(int scrollX, int scrollY) {
        return new int[]{x - scrollX, y - scrollY};
    }

    /** Bottom-right corner in the view for the scroll position. */
    public int[] b(int scrollX, int scrollY) {
        return new int[]{x + width() - scrollX, y + height() - scrollY};
    }

    public int c(int scrollX) {
        return x - scrollX;
    }

    public int d(int scrollY) {
        return y - scrollY;
    }

    public float j() {
        return x;
    }

    public float k() {
        return y;
    }

    public int i() {
        return c;
    }

    /** Page x to distance in the page box, in pixels. */
    public float a(float pageX) {
        return pageX * l;
    }

    /** Page y to distance from the top of the page box, in pixels. */
    public float b(float pageY) {
        return (b.c(c) - pageY) * l;
    }

    /** View x to page x. */
    public float a(float viewX, float scrollX) {
        return (viewX + scrollX - x) / l;
    }

    /** View y to page y. */
    public float b(float viewY, float scrollY) {
        return b.c(c) - (viewY + scrollY - y) / l;
    }

    /** The page with its text loaded. */
    public Page h() {
        page = b.a(c);
        page.c();
        return page;
    }

    /** The link found at the last point looked up on this page, or null. */
    public com.radaee.pdf.a_2 getAnnotation() {
        return page == null ? null : page.link;
    }

    public void a(Canvas canvas, int scrollX, int scrollY) {
        Rect dst = new Rect(x - scrollX, y - scrollY, x - scrollX + width(), y - scrollY + height());
        Bitmap shown = a != null && a.done && a.bitmap != null ? a.bitmap : preview;
        if (shown != null && !shown.isRecycled()) {
            canvas.drawBitmap(shown, null, dst, null);
        } else {
            Paint paint = new Paint();
            paint.setColor(Color.WHITE);
            canvas.drawRect(dst, paint);
        }
        if (mark != null) {
            Paint paint = new Paint();
            paint.setARGB(64, 0, 0, 255);
            canvas.drawRect(x - scrollX + a(mark[0]), y - scrollY + b(mark[3]), x - scrollX + a(mark[2]),
                    y - scrollY + b(mark[1]), paint);
        }
    }

    public void a(BMP bmp, int scrollX, int scrollY) {
        a(bmp.c(), scrollX, scrollY);
    }

    /** Clears the marked range. */
    public void e() {
        mark = null;
        marked = null;
    }

    /** The marked text, or null. */
    public String d() {
        return marked;
    }

    /** Marks the text in the box between two view points. */
    public void a(float x0, float y0, float x1, float y1, int scrollX, int scrollY) {
        float px0 = a(Math.min(x0, x1), scrollX);
        float px1 = a(Math.max(x0, x1), scrollX);
        float py0 = b(Math.max(y0, y1), scrollY);
        float py1 = b(Math.min(y0, y1), scrollY);
        mark = new float[]{px0, py0, px1, py1};
        Page page = h();
        StringBuilder sb = new StringBuilder();
        float[] box = new float[4];
        RectF area = new RectF(px0, py0, px1, py1);
        for (int ci = 0; ci < page.length(); ci++) {
            page.a(ci, box);
            if (area.contains((box[0] + box[2]) / 2, (box[1] + box[3]) / 2)) {
                sb.append(page.charAt(ci));
            }
        }
        page.a();
        marked = sb.length() == 0 ? null : sb.toString();
    }
}
