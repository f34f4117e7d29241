package com.bridelin.zenlaro.client.context.geo;

/**
 * Renders a barcode as image bytes the caller has to decode.
 */
public interface GeoLookup {

    /**
     * @return raw data
     */
    public byte[] createBarcodeImage(String barcodeType, String outputLabel, String attributeName, double width, double height, String filename);
}
