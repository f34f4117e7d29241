/*
 * Holds one key/value choice of an answer and reads or writes it as two ciphered byte blocks,
 * keyed by the prefix plus tag 13 for the key and 14 for the value. compareTo2 compares by key or
 * by value as sortByKey says. The owning answer sets that flag after reading, because the stream
 * constructor leaves it false.
 */
package com.bridelin.zenlaro.client.model;

import java.io.DataInput;
import java.io.DataOutput;
import java.util.Enumeration;
import java.util.Hashtable;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

/**
 * AnswerItem holds a key and a value; its label is the key, or the value
 * when the key is blank.
 */
public final class AnswerItem implements Orderable {

    protected String key;
    protected String value;
    protected boolean sortByKey;

    public AnswerItem(String key, String value, boolean sortByKey) {
        this.key = key;
        this.value = value;
        this.sortByKey = sortByKey;
    }

    /**
     * The value is passed through toStringOrEmpty, while the key is kept as the cipher returns it.
     * sortByKey stays false here until setSortByKey is called.
     */
    public AnswerItem(DataInput input, CipherMode cipherMode, byte[] prefix) throws Exception {
        this.key = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 13));
        this.value = StringUtils2.toStringOrEmpty(
                cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 14)));
    }

    public AnswerItem() {

    }

    /**
     * Falls back to the value when the key is blank.
     */
    public final String getLabel() {
        return StringUtils2.isBlank(key) ? value : key;
    }

    public final String getValue() {
        return value;
    }

    /**
     * The sort flag of this item, not of the argument, picks the field. A null or non-AnswerItem
     * argument gives 0.
     */
    @Override
    public final int compareTo2(Object obj) {
        int compare = 0;
        if (obj != null && obj instanceof AnswerItem) {
            AnswerItem item = (AnswerItem) obj;
            if (this.sortByKey) {
                compare = StringUtils2.compareNullSafe(this.key, item.key);
            } else {
                compare = StringUtils2.compareNullSafe(this.value, item.value);
            }
        }
        return compare;
    }

    /**
     * Order follows the Hashtable's enumeration, which is unspecified. A value that is not an
     * AnswerItem throws ClassCastException.
     */
    public static AnswerItem[] toArray(Hashtable ht) {
        AnswerItem[] result = new AnswerItem[ht.size()];
        int pos = 0;
        for (Enumeration enu = ht.elements(); enu.hasMoreElements(); pos++) {
            result[pos] = (AnswerItem) enu.nextElement();
        }
        return result;
    }

    public final void setSortByKey(boolean sortByKey) {
        this.sortByKey = sortByKey;
    }

    /**
     * Tags 13 and 14 must match the reading constructor's.
     */
    public final void writeTo(DataOutput output, CipherMode cipherMode, byte[] prefix) throws Exception {
        Serializer.writeBytes(cipherMode.applyString(key, DataUtils.appendByteCopy(prefix, (byte) 13)), output);
        Serializer.writeBytes(cipherMode.applyString(value, DataUtils.appendByteCopy(prefix, (byte) 14)), output);
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("answerItem=[");
        sb.append(" KEY=").append(key);
        sb.append("; VAL=").append(value);
        sb.append(']');
        return sb.toString();
    }
}
