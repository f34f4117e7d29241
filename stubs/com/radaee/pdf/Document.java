// Stand-in for the PDF SDK's document, backed by Apache PDFBox.
package com.radaee.pdf;

import android.graphics.Bitmap;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.rendering.PDFRenderer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

public class Document {
    /** The page count, once open. */
    public int b;
    PDDocument doc;
    private PDFRenderer renderer;
    private float[] widths;
    private float[] heights;

    /** Opens the file: 0 when open, -1 wrong password, -3 damaged, -10 not readable. */
    public int a(String path, String password) {
        File file = new File(path);
        if (!file.canRead()) {
            return -10;
        }
        try {
            doc = Loader.loadPDF(file, password == null ? "" : password);
        } catch (InvalidPasswordException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
        renderer = new PDFRenderer(doc);
        b = doc.getNumberOfPages();
        widths = new float[b];
        heights = new float[b];
        for (int i = 0; i < b; i++) {
            PDPage page = doc.getPage(i);
            PDRectangle box = page.getCropBox();
            boolean turned = page.getRotation() % 180 != 0;
            widths[i] = turned ? box.getHeight() : box.getWidth();
            heights[i] = turned ? box.getWidth() : box.getHeight();
        }
        return 0;
    }

    /** Closes the document. */
    public synchronized void a() {
        if (doc != null) {
            try {
                doc.close();
            } catch (IOException e) {
                // already closed
            }
            doc = null;
            renderer = null;
            b = 0;
        }
    }

    public int b() {
        return b;
    }

    public Page a(int index) {
        return new Page(this, index);
    }

    /** Page height in points. */
    public float c(int index) {
        return heights[index];
    }

    /** Page width in points. */
    public float d(int index) {
        return widths[index];
    }

    /** Renders the page at scale pixels a point. */
    public synchronized Bitmap render(int index, float scale) throws IOException {
        BufferedImage image = renderer.renderImage(index, scale);
        int w = image.getWidth();
        int h = image.getHeight();
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }
}
