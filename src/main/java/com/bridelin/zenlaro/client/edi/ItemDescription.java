package com.bridelin.zenlaro.client.edi;

/**
 * G22 segment of a line item: code and text1 to text3 are elements G2202 to G2205.
 */
public final class ItemDescription {
    public String code;
    public String text1;
    public String text2;
    public String text3;

    public ItemDescription(String code, String text1, String text2) {
        this.code = code;
        this.text1 = text1;
        this.text2 = text2;
    }
}
