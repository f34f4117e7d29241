package com.bridelin.zenlaro.client.barcode.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of one barcode image: its size in millimetres and where the human-readable text
 * goes (none, top or bottom; empty means none).
 */
public final class BarcodeData {
    public final Map<String, String> values = new HashMap<String, String>();

    public BarcodeData(String placement, double width, double height, String barcodeType, String text) {
        values.put("width", String.valueOf(width));
        values.put("height", String.valueOf(height));
        if (placement != null && placement.length() > 0) {
            values.put("human-readable", placement);
        }
    }
}
