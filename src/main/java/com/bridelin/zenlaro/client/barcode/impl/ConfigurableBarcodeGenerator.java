package com.bridelin.zenlaro.client.barcode.impl;

import com.bridelin.zenlaro.client.barcode.HumanReadablePlacement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

/**
 * A barcode generator set up from settings; its bean hands the encoding to zxing.
 */
public final class ConfigurableBarcodeGenerator {
    private final AbstractBarcodeBean bean;

    public ConfigurableBarcodeGenerator(final BarcodeFormat format, double width, double height, HumanReadablePlacement placement) {
        bean = new AbstractBarcodeBean() {
            @Override
            protected BitMatrix encode(String msg) throws Exception {
                return new MultiFormatWriter().encode(msg, format, 0, 0);
            }
        };
        bean.width = width;
        bean.height = height;
        bean.placement = placement;
    }

    public AbstractBarcodeBean getBean() {
        return bean;
    }
}
