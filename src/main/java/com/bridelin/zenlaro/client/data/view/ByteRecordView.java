/*
 * Combines boolean, int and text readers with NamedValue and adds an indexed byte getter.
 */
package com.bridelin.zenlaro.client.data.view;

public interface ByteRecordView extends BoolReader, IntReader, TextReader, NamedValue {
    
    public byte getViewByte(int index);
}
