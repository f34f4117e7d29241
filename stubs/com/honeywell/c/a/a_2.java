// Stand-in for the scanner SDK's decode callback: receives the decoded barcodes.
package com.honeywell.c.a;

import com.honeywell.barcode.c_2;

public interface a_2 extends com.honeywell.c.d {
    void a(c_2[] results);
}
