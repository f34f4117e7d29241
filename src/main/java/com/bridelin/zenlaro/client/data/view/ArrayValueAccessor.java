/*
 * Mixes getters keyed by int with two keyed by a byte; its isEnabled takes a byte, unlike
 * BoolReader's int version, and this interface does not extend BoolReader.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ArrayValueAccessor {
    public byte getByteAt(int index);
    public boolean isFlagged(int key);
    public boolean isMarked(int key);
    public boolean matches(int key, int value[]);
    public boolean isEnabled(byte value);
    public int[] getIntValues(byte value);

}
