// Stand-in for the scanner SDK's decode result: text a, data bytes b, frame image c, symbology d,
// modifier e and the AIM code letter f and modifier g.
package com.honeywell.barcode;

import android.graphics.Bitmap;

public final class c_2 {
    public String a;
    public byte[] b;
    public Bitmap c;
    public int d;
    public int e;
    public char f;
    public char g;
}
