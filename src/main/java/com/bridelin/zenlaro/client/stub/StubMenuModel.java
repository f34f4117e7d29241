/*
 * Serves a fixed Grid menu on top of DefaultScreen and holds no fields, so each result depends
 * only on its arguments. getRowCount reports 13 and getToolBarItemCount reports 20. getItemTag,
 * getItemLabel, getItemSubtitle, getItemText and getItemId derive their values from the index they
 * receive. The mode flags are all false. The style getters build a new Color2 on each call, so two
 * calls never return the same object.
 */
package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Grid;

/**
 * Fixed menu model with getColumnCount, getFooterCount, getHeaderItemCount and getFooterItemCount all 0. Text getters build
 * strings from the panel index, so panel 2 gives "text2" and "subtext2". Most object getters
 * return null, so callers must handle null.
 */
public final class StubMenuModel extends DefaultScreen implements Grid {
    @Override
    public final boolean supportsCategoryLayout() {
        return false;
    }

    @Override
    public final boolean isGridMode() {
        return false;
    }

    @Override
    public final boolean isTopLevel() {
        return false;
    }

    /**
     * Thirteen rows while getColumnCount is 0, so callers that divide by the column count must
     * guard against zero.
     */
    @Override
    public final int getRowCount() {
        return 13;
    }

    @Override
    public final int getColumnCount() {
        return 0;
    }

    @Override
    public final Object getItemTag(int panel) {
        // Boxes the index as a new Long on each call, so panel 3 gives 3L; because each call gives
        // a fresh object, compare tags with equals rather than ==.
        return new Long(panel);
    }

    @Override
    public final String getItemLabel(int panel) {
        return "text" + panel;
    }

    @Override
    public final String getItemName(int panel) {
        return null;
    }

    @Override
    public final String getItemBadge(int panel) {
        return null;
    }

    @Override
    public final String getItemSubtitle(int panel) {
        return "subtext" + panel;
    }

    @Override
    public final Object getItemIcon(int panel) {
        return null;
    }

    @Override
    public final PreparedMoveletWithState getColumn(int panel) {
        return null;
    }

    @Override
    public final int getToolBarItemCount() {
        return 20;
    }

    /**
     * No space comes before the number, so 5 gives "menu item text5".
     */
    @Override
    public final String getItemText(int idx) {
        return "menu item text" + idx;
    }

    @Override
    public final Object getItemBitmap(int panel, boolean local) {
        return null;
    }

    /**
     * An identity mapping: panel 7 has id 7, so ids equal indices.
     */
    @Override
    public final int getItemId(int panel) {
        return panel;
    }

    @Override
    public final int getFooterCount() {
        return 0;
    }

    /**
     * The jump tag, label and icon getters all return null for any argument, and callers must
     * handle each null.
     */
    @Override
    public final CategoryPath getJumpTag(int idx) {
        return null;
    }

    @Override
    public final String getJumpLabel(int panel) {
        return null;
    }

    @Override
    public final Object getJumpIcon(int half) {
        return null;
    }

    @Override
    public final boolean hasSwitchView() {
        return false;
    }

    @Override
    public final Object getHeaderIcon() {
        return null;
    }

    @Override
    public final Object getFooterIcon() {
        return null;
    }

    @Override
    public final Object getSplashImage() {
        return null;
    }

    @Override
    public final String getHeaderTitle() {
        return null;
    }

    @Override
    public final String getFooterTitle() {
        return null;
    }

    @Override
    public final Object getHeaderItemTag(int panel) {
        return null;
    }

    @Override
    public final Object getFooterItemTag(int panel) {
        return null;
    }

    @Override
    public final int getHeaderItemCount() {
        return 0;
    }

    @Override
    public final int getFooterItemCount() {
        return 0;
    }

    @Override
    public final String getHeaderItemName(int panel) {
        return null;
    }

    @Override
    public final String getFooterItemName(int panel) {
        return null;
    }

    @Override
    public final Object getHeaderItemIcon(int panel) {
        return null;
    }

    @Override
    public final Object getFooterItemIcon(int panel) {
        return null;
    }

    @Override
    public final ContentStore getRow(int panel) {
        return null;
    }

    @Override
    public final boolean isTableMode() {
        return false;
    }

    @Override
    public final boolean isKeyInputEnabled() {
        return false;
    }

    /**
     * Null, unlike the Color2 style getters below, which always return an object.
     */
    @Override
    public final Color2 getSearchIcon() {
        return null;
    }

    /**
     * Returns null rather than an array and ignores all three arguments, so callers must check the
     * result before reading weights.
     */
    @Override
    public final int[] computeColumnWeights(int panel, int capabilities, TextScorer bytePool) {
        return null;
    }

    /**
     * Each style getter builds its Color2 from three literal arguments. Only getGridColumns,
     * getPrimaryStyle, getSecondaryStyle and the two dialog getters pass a nonzero int.
     */
    @Override
    public final Color2 getListStyle() {
        return new Color2((byte) 0, (byte) 1, 0);
    }

    @Override
    public final Color2 getGridColumns() {
        return new Color2((byte) 0, (byte) 0, 0x858585);
    }

    @Override
    public final Color2 getGridItemSize() {
        return new Color2((byte) 0, (byte) 0, 0);
    }

    @Override
    public final Color2 getPrimaryStyle() {
        return new Color2((byte) 0, (byte) 0, 0xdf3d04);
    }

    @Override
    public final Color2 getSecondaryStyle() {
        return new Color2((byte) 1, (byte) 2, 0xd4d4d4);
    }

    @Override
    public final Color2 getDialogWidth() {
        return new Color2((byte) 0, (byte) 1, 0x333333);
    }

    @Override
    public final Color2 getDialogHeight() {
        // Same constructor arguments as getDialogWidth, but a separate object.
        return new Color2((byte) 0, (byte) 1, 0x333333);
    }
}
