/*
 * Lone indexed byte getter with no parent interface or other members.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ByteValue {

    public byte getValueByte(int index);
    
}
