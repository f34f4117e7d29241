package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.zenlaro.client.customization.CustomizationApplier;

/**
 * A tree node of menu items whose data is a CategoryPath. Its child items are held in subItems,
 * which code in this package sets. Icons are resolved through the customization applier.
 */
public final class PreparedMenuHierarchy extends PreparedItem {
    PreparedMenuHierarchy[] subItems;
    public boolean expanded;
    private final CustomizationApplier source;

    public PreparedMenuHierarchy(CustomizationApplier customizationApplier, CategoryPath path, String name, String subtext, Integer key, String hotkey, short icon, long priority) {
        super(path, name, subtext, key, hotkey, icon, priority, null, null);
        this.subItems = null;
        this.expanded = false;
        this.source = customizationApplier;
    }

    public PreparedMenuHierarchy(CustomizationApplier customizationApplier, CategoryPath path, String name, String subtext, Integer key, String hotkey, byte icon, long priority) {
        // The byte icon is shifted by 228, the same as for categories and movelets.
        this(customizationApplier, path, name, subtext, key, hotkey, (short) (icon + 228), priority);
    }

    public final CategoryPath getPath() {
        return (CategoryPath) this.data;
    }

    public final Object resolveValue() {
        // Looks up the stored icon code, which already includes the 228 offset when built from a
        // byte.
        return this.source.getCustomIcon(this.icon);
    }

    public final PreparedMenuHierarchy[] getSubItems() {
        // Until subItems is set, this returns an empty array, so callers never see null.
        return this.subItems == null ? new PreparedMenuHierarchy[0] : this.subItems;
    }

    @Override
    public final String toString() {
        return "PreparedMenuHierarchy=[name=" + this.name + "; subtext=" + this.subtext + "; hotkey=" + this.hotkey + "; icon=" + this.icon + "; priority=" + this.priority + "]";
    }
}
