package com.bridelin.zenlaro.client.event2;

import com.bridelin.zenlaro.client.event.Level;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.model2.ColorScheme;
import com.bridelin.zenlaro.client.model2.ValueProvider;
import com.bridelin.zenlaro.client.view.Paint2;

/**
 * Styling, content and state queries shared by the view types. Grid, Cell, Legend, Group, Frame
 * and ErrorInfo all implement or extend it.
 */
public interface Element {

	public byte getStyle();

	public double getScale();

	public String getName();

	public Object getData();

	/**
	 * ErrorInfo returns null here for every argument.
	 */
	public Object getValue(final int count);

	public Color2 getColor();

	public Color2 getForeground();

	public Color2 getBackground();

	public ColorScheme getColorScheme();

	public Color2 getShadowColor();

	public ValueProvider getValueProvider();

	public boolean isEnabled();

	public byte getAlignX();

	public byte getAlignY();

	public boolean isVisible();

	public String getTooltip();

	public String getCaptionText();

	public Color2 getBorderColor();

	public boolean isBold();

	public byte getFontStyle();

	public byte getFontSize();

	public Level getLevel();

	public Color2 getLineColor();

	public Paint2 getFillPaint();

	public Paint2 getStrokePaint();
}
