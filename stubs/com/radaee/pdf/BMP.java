// Stand-in for the PDF SDK's drawing buffer: a bound Bitmap that pages draw on, with a dark-mode inversion.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public final class BMP {
    private Bitmap bitmap;

    /** Binds the bitmap. */
    public void a(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Inverts the colours of the bound bitmap. */
    public void a() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = (pixels[i] & 0xFF000000) | (~pixels[i] & 0x00FFFFFF);
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /** Releases the bitmap, which holds what was drawn. */
    public void b(Bitmap bitmap) {
        if (this.bitmap == bitmap) {
            this.bitmap = null;
        }
    }

    /** A canvas on the bound bitmap. */
    public Canvas c() {
        return new Canvas(bitmap);
    }
}
