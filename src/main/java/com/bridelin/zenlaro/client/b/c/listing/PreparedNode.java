/*
 * A plain list item with only a name, an icon used unshifted and a boxed id, with priority 0.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public final class PreparedNode extends PreparedItem {
    public PreparedNode(String name, short icon, int id) {
        super(new Integer(id), name, null, null, null, icon, 0, null, null);
    }
}
