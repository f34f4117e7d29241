package com.bridelin.zenlaro.client.edi;

/**
 * G23 segment (terms detail): g2301 to g2316 hold its elements in order as text.
 */
public final class Detail {
    public String g2301;
    public String g2302;
    public String g2303;
    public String g2304;
    public String g2305;
    public String g2306;
    public String g2307;
    public String g2308;
    public String g2309;
    public String g2310;
    public String g2311;
    public String g2312;
    public String g2313;
    public String g2314;
    public String g2315;
    public String g2316;
}
