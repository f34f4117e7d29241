/*
 * Holds a color as a packed ARGB int with alpha and shade bytes, all public and mutable.
 */
package com.bridelin.zenlaro.client.model2;

import com.bridelin.zenlaro.client.customization.CustomizationApplier;

public final class Color2 {

	/**
	 * One shared instance, so a write to its public fields reaches every holder.
	 */
	public static final Color2 BLACK = new Color2((byte) 0x00, (byte) 0x01, 0xFF000000);

	public byte alpha, shade;
	public int argb;

	public Color2(final byte alpha, final byte shade, final int argb) {

		super();

		this.alpha = alpha;
		this.shade = shade;
		this.argb = argb;
	}

	public Color2(final byte alpha, final byte shade) {

		this(alpha, shade, 0xFFFFFFFF);
	}

	public Color2(final Byte alpha, final Byte shade, final int argb, final byte alphaDefault, final byte shadeDefault) {

		// A null boxed byte falls back to the matching default.
		this(alpha != null ? alpha : alphaDefault, shade != null ? shade : shadeDefault, argb);
	}

	// setter :: alpha

	public final void setAlpha(final byte alpha) {

		// A failing value is ignored and the old alpha kept; the constructors do no such check.
		if (CustomizationApplier.isValidFontStyle(alpha)) {

			this.alpha = alpha;
		}
	}

	// setter :: shade

	public final void setShade(final byte shade) {

		if (CustomizationApplier.isValidFontSize(shade)) {

			this.shade = shade;
		}
	}

}
