// Stand-in for the scanner SDK's window modes: a decodes the whole frame, b only the window set on the scan view.
package com.honeywell.barcode;

public enum g {
    a, b
}
