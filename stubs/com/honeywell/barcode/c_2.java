// Stand-in for the scanner SDK's decode result.
package com.honeywell.barcode;

import android.graphics.Bitmap;

/** Text a, data bytes b, frame image c, symbology d, modifier e, AIM code letter f and modifier g. */
public final class c_2 {
    public String a;
    public byte[] b;
    public Bitmap c;
    public int d;
    public int e;
    public char f;
    public char g;
}
