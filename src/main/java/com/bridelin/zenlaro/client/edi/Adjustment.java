package com.bridelin.zenlaro.client.edi;

/**
 * G72 segment (allowance or charge): g7201 to g7211 hold its elements in order as text.
 */
public final class Adjustment {
    public String g7201;
    public String g7202;
    public String g7203;
    public String g7204;
    public String g7205;
    public String g7206;
    public String g7207;
    public String g7208;
    public String g7209;
    public String g7210;
    public String g7211;
}
