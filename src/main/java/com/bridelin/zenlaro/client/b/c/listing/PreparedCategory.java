/*
 * A category list item whose name serves as both its data and its display name. The byte icon is
 * shifted by 228 into the icon code range, so icon 5 becomes 233.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public final class PreparedCategory extends PreparedItem {
    public PreparedCategory(String name, String subtext, String hotkey, byte icon, Integer key, long priority) {
        super(name, name, subtext, key, hotkey, (short) (icon + 228), priority, null, null);
    }

    public PreparedCategory(String name, String subtext, String hotkey, byte icon, Integer key, long priority, String extra, Short shortIcon) {
        super(name, name, subtext, key, hotkey, (short) (icon + 228), priority, extra, shortIcon);
    }

    @Override
    public final String toString() {
        return "PreparedCategory=[name=" + this.name + "; subtext=" + this.subtext + "; hotkey=" + this.hotkey + "; icon=" + this.icon + "; priority=" + this.priority + "]";
    }
}
