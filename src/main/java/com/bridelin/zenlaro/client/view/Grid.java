package com.bridelin.zenlaro.client.view;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.util.text.TextScorer;

/**
 * An Element for a menu category: its items (rows), the toolbar entries, the jump entries (the
 * path towards the top level), the header and footer quick-launch entries, and the table columns.
 * The methods that take an index expect the position in that list.
 */
public interface Grid extends com.bridelin.zenlaro.client.event2.Element {

	public boolean supportsCategoryLayout();

	public boolean isGridMode();

	public boolean isTopLevel();

	public int getRowCount();

	public Object getItemTag(final int index);

	public String getItemLabel(final int index);

	public String getItemName(final int index);

	public String getItemBadge(final int index);

	public String getItemSubtitle(final int index);

	public Object getItemIcon(final int index);

	public int getToolBarItemCount();

	public String getItemText(final int index);

	public Object getItemBitmap(final int index, final boolean selected);

	public int getItemId(final int index);

	public int getFooterCount();

	public CategoryPath getJumpTag(final int index);

	public String getJumpLabel(final int index);

	public Object getJumpIcon(final int index);

	public boolean hasSwitchView();

	public Object getHeaderIcon();

	public Object getFooterIcon();

	public String getHeaderTitle();

	public String getFooterTitle();

	public int getHeaderItemCount();

	public int getFooterItemCount();

	public String getHeaderItemName(final int index);

	public String getFooterItemName(final int index);

	public Object getHeaderItemTag(final int index);

	public Object getFooterItemTag(final int index);

	public Object getHeaderItemIcon(final int index);

	public Object getFooterItemIcon(final int index);

	public ContentStore getRow(final int index);

	public int getColumnCount();

	public PreparedMoveletWithState getColumn(final int index);

	/**
	 * One width per column that fits inside limit, measured with the scorer.
	 */
	public int[] computeColumnWeights(final int limit, final int padding, final TextScorer textScorer);

	public boolean isTableMode();

	public boolean isKeyInputEnabled();

	public Color2 getSearchIcon();

	public Color2 getListStyle();

	public Color2 getGridColumns();

	public Color2 getGridItemSize();

	public Color2 getPrimaryStyle();

	public Color2 getSecondaryStyle();

	public Color2 getDialogWidth();

	public Color2 getDialogHeight();
}
