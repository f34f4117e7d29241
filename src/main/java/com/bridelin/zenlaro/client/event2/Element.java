/*
 * Declares what a screen supplies for drawing: title and button texts, header and footer separator
 * settings, Color2 styles, fill and stroke paints, a scale, a sound level, a vibrate flag and a
 * ValueProvider for icons. ErrorInfo implements it with fixed values, and Cell, Frame, Grid,
 * Group, Label and Legend extend it.
 */
package com.bridelin.zenlaro.client.event2;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;

public interface Element {

	public byte getTitleAlignment();

	public double getScale();

	public String getScreenTitle();

	public Object getScreenTypeIcon();

	/**
	 * ErrorInfo returns null for any argument.
	 */
	public Object getProperty(final int count);

	public Color2 getTitleStyle();

	public Color2 getFooterBackStyle();

	public Color2 getFooterOkStyle();

	public ColorScheme getColorScheme();

	public Color2 getShadowColor();

	public ValueProvider getValueProvider();

	public boolean isVibrate();

	public byte getHeaderSeparatorStyle();

	public byte getHeaderSeparatorWeight();

	public boolean isHeaderSeparatorVisible();

	public String getBackButtonText();

	public String getOkButtonText();

	public Color2 getBorderColor();

	public boolean isFooterSeparatorVisible();

	public byte getFooterSeparatorStyle();

	public byte getFooterSeparatorWeight();

	public Level getSoundLevel();

	public Color2 getLineColor();

	public Paint2 getFillPaint();

	public Paint2 getStrokePaint();

	/** The screen's splash image; only the main menu and its categories have one. */
	public default Object getSplashImage() {
		return null;
	}
}
