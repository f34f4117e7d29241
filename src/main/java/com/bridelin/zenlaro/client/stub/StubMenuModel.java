package com.bridelin.zenlaro.client.stub;

import com.bridelin.zenlaro.client.b.c.listing.CategoryPath;
import com.bridelin.zenlaro.client.b.c.listing.ContentStore;
import com.bridelin.zenlaro.client.b.c.listing.PreparedMoveletWithState;
import com.bridelin.zenlaro.client.util.text.TextScorer;
import com.bridelin.zenlaro.client.model2.Color2;
import com.bridelin.zenlaro.client.view.Grid;

/**
 * Fixed menu model with getCount, getDepth, getRows and getColumns all 0. Text getters build
 * strings from the panel index, so panel 2 gives "text2" and "subtext2". Most object getters
 * return null, so callers must handle null.
 */
public final class StubMenuModel extends DefaultScreen implements Grid {
    @Override
    public final boolean isCheckable() {
        return false;
    }

    @Override
    public final boolean isEnabled() {
        return false;
    }

    @Override
    public final boolean isEditable() {
        return false;
    }

    @Override
    public final int getMaxLength() {
        return 13;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final Object getIcon(int panel) {
        // Each call boxes a new Long, so two calls never return the same instance. Compare results
        // by value, not identity.
        return new Long(panel);
    }

    @Override
    public final String getText(int panel) {
        return "text" + panel;
    }

    @Override
    public final String getHint(int panel) {
        return null;
    }

    @Override
    public final String getTooltip(int panel) {
        return null;
    }

    @Override
    public final String getSubtext(int panel) {
        return "subtext" + panel;
    }

    @Override
    public final Object getAction(int panel) {
        return null;
    }

    @Override
    public final PreparedMoveletWithState getFormatter(int panel) {
        return null;
    }

    @Override
    public final int getMinLength() {
        return 20;
    }

    @Override
    public final String getMenuItemText(int idx) {
        // No space is inserted before the index, so idx 4 gives "menu item text4".
        return "menu item text" + idx;
    }

    @Override
    public final Object getPayload(int panel, boolean local) {
        return null;
    }

    /**
     * Identity mapping: the index returned always equals the panel passed in.
     */
    @Override
    public final int getIndex(int panel) {
        return panel;
    }

    @Override
    public final int getDepth() {
        return 0;
    }

    @Override
    public final CategoryPath getNode(int idx) {
        return null;
    }

    @Override
    public final String getTitle(int panel) {
        return null;
    }

    @Override
    public final Object getValue(int half) {
        return null;
    }

    @Override
    public final boolean isHidden() {
        return false;
    }

    @Override
    public final Object getParent() {
        return null;
    }

    @Override
    public final Object getChild() {
        return null;
    }

    @Override
    public final Object getSibling() {
        return null;
    }

    @Override
    public final String getCaption() {
        return null;
    }

    @Override
    public final String getFooter() {
        return null;
    }

    @Override
    public final Object getData(int panel) {
        return null;
    }

    @Override
    public final Object getMeta(int panel) {
        return null;
    }

    @Override
    public final int getRows() {
        return 0;
    }

    @Override
    public final int getColumns() {
        return 0;
    }

    @Override
    public final String getName(int panel) {
        return null;
    }

    @Override
    public final String getDescription(int panel) {
        return null;
    }

    @Override
    public final Object getPayloadData(int panel) {
        return null;
    }

    @Override
    public final Object getResource(int panel) {
        return null;
    }

    @Override
    public final ContentStore getStyle(int panel) {
        return null;
    }

    @Override
    public final boolean isReadOnly() {
        return false;
    }

    @Override
    public final boolean isRequired() {
        return false;
    }

    @Override
    public final Color2 getDefaultColor() {
        return null;
    }

    @Override
    public final int[] computeBounds(int panel, int capabilities, TextScorer bytePool) {
        // This returns null rather than an empty array, so callers must check before reading
        // bounds.
        return null;
    }

    @Override
    public final Color2 getBorderColor() {
        // Each colour getter builds a new Color2 on every call, so results are never shared
        // between calls.
        return new Color2((byte) 0, (byte) 1, 0);
    }

    @Override
    public final Color2 getHighlightColor() {
        return new Color2((byte) 0, (byte) 0, 0x858585);
    }

    @Override
    public final Color2 getBackgroundColor() {
        return new Color2((byte) 0, (byte) 0, 0);
    }

    @Override
    public final Color2 getSelectedColor() {
        return new Color2((byte) 0, (byte) 0, 0xdf3d04);
    }

    @Override
    public final Color2 getDisabledColor() {
        return new Color2((byte) 1, (byte) 2, 0xd4d4d4);
    }

    @Override
    public final Color2 getLinkColor() {
        return new Color2((byte) 0, (byte) 1, 0x333333);
    }

    @Override
    public final Color2 getHoverColor() {
        // Same constructor arguments as getLinkColor, but a separate object.
        return new Color2((byte) 0, (byte) 1, 0x333333);
    }
}
