/*
 * A movelet list item that also carries a MoveletState snapshot; it has no content context, extra
 * text or short icon.
 */
package com.bridelin.zenlaro.client.b.c.listing;

public final class PreparedMoveletWithState extends PreparedMovelet {
    public final MoveletState state;

    public PreparedMoveletWithState(int id, String name, String subtext, String hotkey, byte icon, long priority, MoveletState moveletState) {
        super(id, name, subtext, hotkey, icon, priority);
        this.state = moveletState;
    }
}
