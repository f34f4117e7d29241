package com.bridelin.zenlaro.client.barcode;

import com.bridelin.zenlaro.client.barcode.data.BarcodeGenerationException;
import com.bridelin.zenlaro.client.barcode.data.BarcodeSource;
import com.bridelin.zenlaro.client.barcode.impl.ConfigurableBarcodeGenerator;
import com.google.zxing.BarcodeFormat;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates barcode generators from a type name (code128, ean-13, qr, datamatrix, pdf417, ...)
 * and settings; the source's values override the default settings.
 */
public final class BarcodeFactory {
    public final Map<String, String> settings = new HashMap<String, String>();

    private BarcodeFactory() {
        settings.put("width", "40");
        settings.put("height", "15");
        settings.put("human-readable", "none");
    }

    public static BarcodeFactory defaults() {
        return new BarcodeFactory();
    }

    public static ConfigurableBarcodeGenerator create(BarcodeSource source, Map<String, String> settings) throws BarcodeGenerationException, BarcodeException {
        final Map<String, String> values = new HashMap<String, String>(settings);
        values.putAll(source.values);
        final BarcodeFormat format = formatOf(source.type);
        try {
            return new ConfigurableBarcodeGenerator(format, Double.parseDouble(values.get("width")),
                    Double.parseDouble(values.get("height")), HumanReadablePlacement.parse(values.get("human-readable")));
        } catch (IllegalArgumentException e) {
            throw new BarcodeGenerationException(e.getMessage());
        }
    }

    private static BarcodeFormat formatOf(String type) throws BarcodeException {
        final String name = type == null ? "" : type.toUpperCase().replaceAll("[^A-Z0-9]", "");
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (format.name().replace("_", "").equals(name) || (format == BarcodeFormat.QR_CODE && name.equals("QR"))) {
                return format;
            }
        }
        throw new BarcodeException("Unknown barcode type: " + type);
    }
}
