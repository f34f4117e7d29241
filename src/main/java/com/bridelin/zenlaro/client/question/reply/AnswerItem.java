/*
 * Holds one key/value entry of an answer. Both parts are decrypted from the stream with keys
 * formed from the parent answer's seed plus a tag byte per field. The selected flag is set by the
 * parent from its sort setting and decides whether compareTo2 orders items by key or by value.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;

import java.io.DataInput;

public final class AnswerItem implements Orderable {
    /**
     * Chooses the sort field in compareTo2: true sorts by key, false by value.
     */
    protected boolean selected;
    protected String key;
    protected String value;

    public AnswerItem(DataInput input, CipherMode cipherMode, byte[] keySeed) throws Exception {
        this.key = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(keySeed, (byte) 13));
        // The value passes through toStringOrEmpty, while the key is kept as applyToText returned
        // it.
        this.value = StringUtils2.toStringOrEmpty((Object) cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(keySeed, (byte) 14)));
    }

    public AnswerItem() {
    }

    @Override
    public final int compareTo2(Object other) {
        if(other == null || !(other instanceof AnswerItem))
        {
            return 0;
        }

        AnswerItem otherItem = (AnswerItem)other;
        // Only this item's flag is consulted; the parent Answer sets the same flag on all its
        // items.
        return this.selected ? StringUtils2.compareNullSafe(this.key, otherItem.key) : StringUtils2.compareNullSafe(this.value, otherItem.value);
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    public final com.bridelin.zenlaro.client.model.AnswerItem toRecord() {
        return new com.bridelin.zenlaro.client.model.AnswerItem(this.key, this.value, this.selected);
    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("answerItem=[ ");
        buffer.append("KEY=").append(this.key);
        buffer.append("; VAL=").append(this.value);
        buffer.append(']');
        return buffer.toString();
    }
}
