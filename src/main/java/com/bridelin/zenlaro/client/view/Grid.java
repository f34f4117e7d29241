package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.util.text.TextScorer;

/**
 * An Element with header, footer, row and column queries. The methods that take "column" expect a
 * column index, and getRowValue expects a row index.
 */
public interface Grid extends com.bridelin.zenlaro.client.event2.Element {

	public String getTitleText();
	public String getSubtitle();

	public Object getSummary();
	/**
	 * The margin flag is passed through to the implementation.
	 */
	public Object getCell(final int index, final boolean margin);
	public Object getHeaderData();
	public Object getFooterData();

	public String getHeaderText(final int column);
	public String getFooterText(final int column);

	public Color2 getHeaderColor();

	public boolean isExpandable();

	public int getRowHeight();
	public Object getRowValue(final int row);

	public int getRowCount();

	public int getColumnCount();

	public int getColumnWidth(final int column);

	public boolean isCollapsible();

	public boolean isShowHeaders();

	public Color2 getRowColor();

	public Color2 getAltRowColor();

	public Color2 getGridColor();

	public Color2 getEdgeColor();

	public int getMaxWidth();

	public int getMinWidth();

	/**
	 * Has the same signature as Gradient.scoreRange, yet Grid does not extend Gradient.
	 */
	public int[] scoreRange(final int start, final int end, final TextScorer textScorer);

	public boolean isMultiSelect();

	public Color2 getHoverColor();

	public Color2 getFocusColor();

	public Color2 getSelectionColor();

	public int getSelectedIndex();

	public String getTooltipText(final int column);

	/**
	 * The path type is shared with SidebarEventData.
	 */
	public com.bridelin.zenlaro.client.b.c.listing.CategoryPath getPath(final int column);

	public String getLabelText(final int column);

	public String getName(final int column);

	public Object getCellValue(final int column);

	public String getFormattedText(final int column);

	public Object getKeyValue(final int column);

	public Object getIconValue(final int column);

	public boolean isFocusable();

	public Object getImageValue(final int column);

	public boolean isReadOnly();

	public String getSubtext(final int column);

	public String getHint(final int column);

	public Object getDefaultValue(final int column);

	public Object getAltValue(final int column);

	public com.bridelin.zenlaro.client.b.c.listing.ContentStore getContentStore(final int column);

	public com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState getMovelet(final int column);

}
