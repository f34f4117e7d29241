package com.bridelin.zenlaro.client.barcode.canvas;

import com.bridelin.zenlaro.client.barcode.BarcodeSize;
import com.bridelin.zenlaro.client.barcode.Justification;

/**
 * Drawing target of a barcode bean: one page of the given size, then rectangles and text in
 * millimetres.
 */
public abstract class AbstractBarcodeCanvas {
    protected int orientation = 0;
    protected BarcodeSize size;

    public void drawPage(BarcodeSize size) {
        this.size = size;
    }

    public abstract void drawRect(double x, double y, double w, double h);

    /** Draws text between the left and right edges x1 and x2 on the baseline y. */
    public abstract void drawText(String s, double x1, double x2, double y, double fontSize, Justification alignment);
}
