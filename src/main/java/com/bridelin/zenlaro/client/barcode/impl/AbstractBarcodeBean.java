package com.bridelin.zenlaro.client.barcode.impl;

import com.bridelin.zenlaro.client.barcode.BarcodeSize;
import com.bridelin.zenlaro.client.barcode.HumanReadablePlacement;
import com.bridelin.zenlaro.client.barcode.Justification;
import com.bridelin.zenlaro.client.barcode.canvas.AbstractBarcodeCanvas;
import com.google.zxing.common.BitMatrix;

/**
 * Draws the modules of an encoded barcode, quiet zone included, scaled to the width and height
 * (millimetres) on a canvas; the message text goes above or below when a placement asks for it.
 */
public abstract class AbstractBarcodeBean {
    protected double width;
    protected double height;
    protected HumanReadablePlacement placement = HumanReadablePlacement.NONE;

    protected abstract BitMatrix encode(String msg) throws Exception;

    public void generateBarcode(AbstractBarcodeCanvas canvas, String msg) throws Exception {
        final BitMatrix matrix = encode(msg);
        final double fontSize = placement == HumanReadablePlacement.NONE ? 0 : height / 6;
        final double top = placement == HumanReadablePlacement.TOP ? fontSize * 1.2 : 0;
        final double total = height + fontSize * 1.2;
        canvas.drawPage(new BarcodeSize(width, total, width, total, 0, 0));

        final double moduleWidth = width / matrix.getWidth();
        final double moduleHeight = height / matrix.getHeight();
        for (int y = 0; y < matrix.getHeight(); y++) {
            int x = 0;
            while (x < matrix.getWidth()) {
                if (!matrix.get(x, y)) {
                    x++;
                    continue;
                }
                final int start = x;
                while (x < matrix.getWidth() && matrix.get(x, y)) {
                    x++;
                }
                canvas.drawRect(start * moduleWidth, top + y * moduleHeight, (x - start) * moduleWidth, moduleHeight);
            }
        }
        if (placement != HumanReadablePlacement.NONE) {
            final double baseline = placement == HumanReadablePlacement.TOP ? fontSize : total - fontSize * 0.2;
            canvas.drawText(msg, 0, width, baseline, fontSize, Justification.CENTER);
        }
    }
}
