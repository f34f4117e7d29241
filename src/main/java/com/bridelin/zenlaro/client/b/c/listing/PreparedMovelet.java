/*
 * A movelet list item whose data is its boxed id. The key is always null, so getDisplayName never
 * appends a key. The byte icon is shifted by 228.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public class PreparedMovelet extends PreparedItem {
    public final ContentStore context;

    public PreparedMovelet(int id, String name, String subtext, String hotkey, byte icon, long priority) {
        super(new Integer(id), name, subtext, null, hotkey, (short) (icon + 228), priority, null, null);
        // This form leaves context, extra and shortIcon empty.
        this.context = null;
    }

    public PreparedMovelet(int id, String name, String subtext, String hotkey, byte icon, long priority, ContentStore context, String extra, Short shortIcon) {
        super(new Integer(id), name, subtext, null, hotkey, (short) (icon + 228), priority, extra, shortIcon);
        this.context = context;
    }

    @Override
    public String toString() {
        return "PreparedMovelet=[name=" + this.name + "; subtext=" + this.subtext + "; key=" + this.data + "; hotkey=" + this.hotkey + "; icon=" + this.icon + "; priority=" + this.priority + "]";
    }
}
