package com.bridelin.zenlaro.client.error.image;

import com.bridelin.util.ImageLimits;

/**
 * A signature as decoded RGB pixels, 3 bytes per pixel row by row. analyze() cuts it down to the
 * box around its dark pixels, so width, height and pixels describe the signature alone.
 */
public final class SignatureImage {
	public int width;
	public int height;
	public byte[] pixels;
	private boolean signature;

	public SignatureImage(ImageLimits size, byte[] pixels) {
		this.width = size.width;
		this.height = size.height;
		this.pixels = pixels;
	}

	public final void analyze() {
		int left = width, top = height, right = -1, bottom = -1;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				if (ImageConverter.isDark(pixels, (y * width + x) * 3)) {
					left = Math.min(left, x);
					right = Math.max(right, x);
					top = Math.min(top, y);
					bottom = Math.max(bottom, y);
				}
			}
		}
		signature = right >= 0;
		if (!signature) {
			return;
		}
		int newWidth = right - left + 1;
		int newHeight = bottom - top + 1;
		byte[] cut = new byte[newWidth * newHeight * 3];
		for (int y = 0; y < newHeight; y++) {
			System.arraycopy(pixels, ((top + y) * width + left) * 3, cut, y * newWidth * 3, newWidth * 3);
		}
		width = newWidth;
		height = newHeight;
		pixels = cut;
	}

	public final boolean hasSignature() {
		return signature;
	}
}
