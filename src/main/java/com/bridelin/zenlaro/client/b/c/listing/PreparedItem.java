/*
 * Base for sortable list items holding data, display texts, an optional numeric key, a hotkey, an
 * icon and a priority. compareTo2 gives a total order used by the Orderable sorting.
 */
package com.bridelin.zenlaro.client.b.c.listing;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.util.StringUtils2;

public abstract class PreparedItem implements Orderable {
    protected final Object data;
    protected final String name;
    protected final String subtext;
    protected final String hotkey;
    protected final short icon;
    protected final long priority;
    protected final Integer key;
    protected final String extra;
    protected final Short shortIcon;

    public PreparedItem(Object dt, String nm, String st, Integer ky, String hk, short i, long pr, String e, Short si) {
        this.data = dt;
        this.name = nm;
        this.subtext = st;
        if (hk != null) {
            // Hotkeys are stored in upper case, so "a" and "A" behave the same; null stays null.
            this.hotkey = hk.toUpperCase();
        } else {
            this.hotkey = null;
        }
        this.icon = i;
        this.priority = pr;
        this.key = ky;
        this.extra = e;
        this.shortIcon = si;
    }

    public final Object getData() {
        return this.data;
    }

    public final String getHotkey() {
        return this.hotkey;
    }

    public final String getDisplayName(boolean z) {
        if (!z || this.key == null) {
            return this.name;
        }
        // With the flag set and a key present, name "Foo" and key 3 give "Foo (3)".
        return this.name + " (" + this.key + ")";
    }

    public final String getKeyString() {
        return this.key != null ? this.key.toString() : "";
    }

    public final String getSubtext() {
        return this.subtext;
    }

    public final Integer getKey() {
        return this.key;
    }

    public final short getIcon() {
        return this.icon;
    }

    public final String getExtra() {
        return this.extra;
    }

    /** The explicit short icon, shifted by 228, takes precedence over the plain icon. */
    public final short getIconCode() {
        short s = this.icon;
        // For example, shortIcon 5 gives 233 whatever the plain icon is.
        return this.shortIcon != null ? (short) (this.shortIcon.shortValue() + 228) : s;
    }

    public final long getPriority() {
        return this.priority;
    }

    /** Orders by descending priority, then name, then subtext; categories sort after movelets on a tie. */
    @Override
    public final int compareTo2(Object obj) {
        int result = 0;
        if (obj != null) {
            PreparedItem other = (PreparedItem) obj;
            if (other.priority != this.priority) {
                // Higher priority sorts first. If this item has 10 and the other 5, the result is
                // -1.
                result = other.priority > this.priority ? 1 : -1;
            } else {
                // The name comparison is skipped when this name is null, so the comparison falls
                // through to subtext.
                if (this.name != null) {
                    result = StringUtils2.compareNullSafe(this.name, other.name);
                }
                if (result == 0) {
                    if (this.subtext != null) {
                        result = StringUtils2.compareNullSafe(this.subtext, other.subtext);
                    }
                    if (result == 0) {
                        if ((this instanceof PreparedCategory) && (obj instanceof PreparedMovelet)) {
                            result = 1;
                        }
                        if ((this instanceof PreparedMovelet) && (obj instanceof PreparedCategory)) {
                            result = -1;
                        }
                    }
                }
            }
        }
        return result;
    }
}
