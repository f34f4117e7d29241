/*
 * Holds a byte type code with a caption and a client key, and orders instances by code through
 * compareTo2; the public static Byte constants supply the known codes.
 */
package com.bridelin.zenlaro.client.g.c.answer;

import com.bridelin.zenlaro.client.search2.Orderable;

public final class TypeCode implements Orderable {
    public static Byte NONE     = new Byte((byte) 0);
    public static Byte TEXT     = new Byte((byte) 10);
    public static Byte NUMBER   = new Byte((byte) 11);
    public static Byte DATE     = new Byte((byte) 12);
    public static Byte TIME     = new Byte((byte) 13);
    public static Byte CHECKBOX = new Byte((byte) 14);
    public static Byte LIST     = new Byte((byte) 30);
    public static Byte RADIO    = new Byte((byte) 31);
    public static Byte IMAGE    = new Byte((byte) 32);
    public static Byte SIGNATURE = new Byte((byte) 33);
    public static Byte GROUP    = new Byte((byte) 50);
    public static Byte SUMMARY  = new Byte((byte) 51);

    public final Byte code;
    public String caption;
    public final String clientKey;

    public TypeCode(Byte code, String caption, String clientKey) {
        this.code = code;
        this.caption = caption;
        this.clientKey = clientKey;
    }
    
    @Override
    public final int compareTo2(Object peer) {
        // The result is the difference of the two codes, so TEXT (10) against LIST (30) yields
        // -20; a null or non-TypeCode peer compares as equal, 0.
        int ret = 0;
        if (peer != null && peer instanceof TypeCode) {
            TypeCode other = (TypeCode) peer;
            ret = code.byteValue() - other.code.byteValue();
        }
        return ret;
    }
}
