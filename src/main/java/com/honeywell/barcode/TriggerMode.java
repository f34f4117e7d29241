package com.honeywell.barcode;

/**
 * Trigger modes accepted by ScannerManager.setTriggerMode.
 */
public final class TriggerMode {
	public static final int MODE_0 = 0;
	public static final int MODE_2 = 2;
	public static final int MODE_3 = 3;
}
