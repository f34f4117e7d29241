/*
 * Adds index-based access to Listener: indexOf maps a string to an index, and the At methods read
 * that entry's fields.
 */
package com.bridelin.zenlaro.client.context.config;

public interface TypedListener extends Listener {

    public int indexOf(String value);

    public String nameAt(int index);

    public int[] allIndexes();

    public int typeAt(int index);

    public String labelAt(int index);

    public Object valueAt(int index);

    public boolean isFlagged(int index);

    public Object extraAt(int index);
}
