/*
 * Gives each named size, R0 to R6, a base value and precomputes it at six density scales, and
 * holds lookup tables of named sizes and image file sizes. Static fields initialize in the order
 * written: the scale factors must come before the Density instances, whose constructors read them,
 * and those instances must come before densityByName, whose DensityIndex constructor reads their
 * names.
 */
package com.bridelin.app.icons;

import java.util.HashMap;
import java.util.Map;

public final class Density {

	private static float ldpiScale = 0.5F;
	private static float mdpiScale = 1.0F;
	private static float hdpiScale = 1.5F;
	private static float xhdpiScale = 2.0F;
	private static float xxhdpiScale = 3.0F;
	private static float xxxhdpiScale = 4.0F;

	public static Density density0 = new Density("R0", (short) 48);
	public static Density density1 = new Density("R1", (short) 32);
	public static Density density2 = new Density("R2", (short) 20);
	public static Density density3 = new Density("R3", (short) 80);
	public static Density density4 = new Density("R4", (short) 240);
	public static Density density5 = new Density("R5", (short) 24); 
	public static Density density6 = new Density("R6", (short) 35);
	
	public static final short splashSize[][] = {{(short) 480,(short) 800}};
	
	final String name;
	private final short baseValue;
	
	public final short ldpi;
	public final short mdpi;
	public final short hdpi;
	public final short xhdpi;
	public final short xxhdpi;
	public final short xxxhdpi;
	
	public static final HashMap densityByName = new DensityIndex();
	public static final Map splashSizeByName = new SplashSizes();
	public static final Map desktopIconSizeByName = new DesktopIconSizes();
	public static final Map iosIconSizeByName = new IosIconSizes();
	
	/**
	 * Each density field is baseValue times its factor, truncated by scale: density0 (48) gets
	 * ldpi 24, hdpi 72 and xxxhdpi 192, and density6 (35) gets hdpi 52 from 52.5.
	 */
	private Density(String name, short baseValue) {
		this.name = name;
		this.baseValue = baseValue;
		this.ldpi = scale(ldpiScale);
		this.mdpi = scale(mdpiScale);
		this.hdpi = scale(hdpiScale);
		this.xhdpi = scale(xhdpiScale);
		this.xxhdpi = scale(xxhdpiScale);
		this.xxxhdpi = scale(xxxhdpiScale);
	}
	
	public final short scale(float scaleFactor) {
		return (short) (baseValue * scaleFactor);
	}
}
