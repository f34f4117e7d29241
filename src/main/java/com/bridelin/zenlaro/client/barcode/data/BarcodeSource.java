package com.bridelin.zenlaro.client.barcode.data;

import java.util.Map;

/**
 * A barcode type name with its settings.
 */
public final class BarcodeSource {
    public final String type;
    public final Map<String, String> values;

    public BarcodeSource(String type, Map<String, String> values) {
        this.type = type;
        this.values = values;
    }
}
