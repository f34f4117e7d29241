package com.bridelin.zenlaro.client.error.image;

import java.io.ByteArrayOutputStream;

/**
 * Turns decoded RGB pixels (3 bytes per pixel, row by row) into printer formats: a one-bit PCX file
 * and a bit-packed array. A pixel counts as dark when its luminance is below half.
 */
public final class ImageConverter {

	private ImageConverter() {
	}

	static boolean isDark(byte[] rgb, int offset) {
		int luminance = (299 * (rgb[offset] & 0xff) + 587 * (rgb[offset + 1] & 0xff) + 114 * (rgb[offset + 2] & 0xff)) / 1000;
		return luminance < 128;
	}

	/** One bit per pixel, rows padded to whole bytes, first pixel in the high bit; set bits are dark, or light when inverted. */
	public static byte[] toBitEncoded(byte[] rgb, int width, int height, boolean inverted) {
		int bytesPerRow = (width + 7) / 8;
		byte[] bits = new byte[bytesPerRow * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (isDark(rgb, (y * width + x) * 3) != inverted) {
					bits[y * bytesPerRow + x / 8] |= (byte) (0x80 >> (x % 8));
				}
			}
		}
		return bits;
	}

	/** A version 5, run-length encoded, one-plane one-bit PCX file: dark pixels are 0 and light ones 1. */
	public static byte[] toPcx(byte[] rgb, int width, int height) {
		int bytesPerLine = ((width + 15) / 16) * 2;
		byte[] header = new byte[128];
		header[0] = 10;
		header[1] = 5;
		header[2] = 1;
		header[3] = 1;
		putShort(header, 8, width - 1);
		putShort(header, 10, height - 1);
		putShort(header, 12, 72);
		putShort(header, 14, 72);
		// The two-colour palette: black, then white.
		header[19] = header[20] = header[21] = (byte) 0xff;
		header[65] = 1;
		putShort(header, 66, bytesPerLine);
		putShort(header, 68, 1);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(header, 0, header.length);
		byte[] packed = toBitEncoded(rgb, width, height, true);
		int rowBytes = (width + 7) / 8;
		byte[] line = new byte[bytesPerLine];
		for (int y = 0; y < height; y++) {
			java.util.Arrays.fill(line, (byte) 0xff);
			System.arraycopy(packed, y * rowBytes, line, 0, rowBytes);
			if (width % 8 != 0) {
				line[rowBytes - 1] |= (byte) (0xff >> (width % 8));
			}
			for (int i = 0; i < bytesPerLine;) {
				int run = 1;
				while (i + run < bytesPerLine && run < 63 && line[i + run] == line[i]) {
					run++;
				}
				if (run > 1 || (line[i] & 0xc0) == 0xc0) {
					out.write(0xc0 | run);
				}
				out.write(line[i]);
				i += run;
			}
		}
		return out.toByteArray();
	}

	private static void putShort(byte[] data, int offset, int value) {
		data[offset] = (byte) value;
		data[offset + 1] = (byte) (value >> 8);
	}
}
