package com.zenlaro.client.android.transport.channel;

/**
 * Lookup table of the CRC-16 used by X3.28 frames (polynomial 0x8005, bit-reversed 0xA001):
 * crc = table[(crc ^ b) & 255] ^ crc >>> 8 for each byte b, starting from 0.
 */
public final class Crc16Table {

	public static final int[] table = new int[256];

	/**
	 * Makers of devices with the built-in EMDK barcode scanner, matched case-insensitively
	 * against Build.MANUFACTURER by ZenlaroClientMain41.
	 */
	public static final String[] SCANNER_VENDORS = {"Zebra", "Symbol", "Motorola Solutions"};

	static {
		for (int i = 0; i < 256; i++) {
			int crc = i;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
			}
			table[i] = crc;
		}
	}

	private Crc16Table() {}
}
