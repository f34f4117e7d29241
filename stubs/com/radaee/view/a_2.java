// Stand-in for the PDF SDK's page render job: renders one page at one scale on the worker thread.
package com.radaee.view;

import android.graphics.Bitmap;
import android.util.Log;

import com.radaee.pdf.Document;

final class a_2 {
    final Document doc;
    final int page;
    final float scale;
    volatile Bitmap bitmap;
    volatile boolean done;
    volatile boolean cancelled;

    a_2(Document doc, int page, float scale) {
        this.doc = doc;
        this.page = page;
        this.scale = scale;
    }

    /** Renders unless cancelled. */
    void c() {
        if (!cancelled) {
            d();
        }
    }

    /** Renders. */
    void d() {
        try {
            bitmap = doc.render(page, scale);
        } catch (Exception e) {
            Log.e("PDF", "render page " + page, e);
        }
        done = true;
    }

    /** Releases the rendered bitmap. */
    void a() {
        Bitmap old = bitmap;
        bitmap = null;
        if (old != null) {
            old.recycle();
        }
    }
}
