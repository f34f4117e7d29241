// Stand-in for the scanner SDK's overlay result listener: receives the decoded barcodes.
package com.honeywell.overlay;

import com.honeywell.barcode.c_2;

public interface d extends com.honeywell.c.d {
    void a(c_2[] results);
}
