/*
 * Decodes one answer of a question from a sequential DataInput. Its text fields are decrypted with
 * CipherMode under keys derived from a seed the caller supplies, and several packed flag bytes are
 * unpacked into separate layout, style and column settings. The constructor must read the stream
 * in exactly the order it was written, ending with the nested AnswerItem entries, which reuse the
 * answer's derived seed. compareTo2 orders answers by position. toRecord copies every decoded
 * field, including the converted items, into the model Answer.
 */
package com.bridelin.zenlaro.client.question.reply;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;

import java.io.DataInput;

public final class Answer implements Orderable {
    protected short answerId;
    protected short position;
    protected String hotkey;
    protected String clientKey;
    protected short nextQuestionNo;
    protected String answerText;
    protected byte attributeType = 0;
    protected String predefinedValue;
    protected byte[] rawValue;
    protected byte fieldType = 127;
    protected byte colIndex;
    protected byte colWidth;
    protected byte groupId;
    protected byte colPriority;
    protected boolean isDummyAnswer;
    protected byte labelAlignment;
    protected byte valueAlignment;
    protected byte action;
    protected boolean hasReadOnly;
    protected boolean sortItemsByClientKey;
    protected byte columnSizeType;
    protected byte labelFontSize;
    protected byte labelFontStyle;
    protected boolean colSearchable;
    protected boolean colSortDesc;
    protected boolean colSortable;
    protected byte valueFontStyle;
    protected byte valueFontSize;
    protected int extraA;
    protected int extraB;
    protected boolean hasNumber;
    protected AnswerItem[] answerItems;

    public Answer() {
    }

    public Answer(DataInput input, byte[] rawBytes, CipherMode cipherMode, byte[] keySeed) throws Exception {
        this.answerId = Serializer.readVarShort(input);
        this.position = Serializer.readVarShort(input);
        this.hotkey = Serializer.readNullableString(input);
        // Extends the seed with a fixed marker byte and the position as two big-endian bytes, so
        // the seed differs per position. For example, position 258 appends 1 and then 2.
        keySeed = DataUtils.concat(keySeed, new byte[]{65, (byte)(this.position >> 8), (byte)(this.position >> 0)});
        // Each encrypted field gets its own key: the extended seed plus a trailing tag byte, here
        // 3. answerText uses 0, predefinedValue 1 and rawValue 2, while AnswerItem uses 13 and 14.
        this.clientKey = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(keySeed, (byte)3));
        this.nextQuestionNo = Serializer.readVarShort(input);
        this.answerText = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(keySeed, (byte)0));
        this.attributeType = Serializer.readByte(input);
        this.predefinedValue = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(keySeed, (byte)1));
        // rawValue comes from the separate rawBytes argument, not from the stream, so it consumes
        // nothing from input.
        this.rawValue = cipherMode.apply(rawBytes, DataUtils.appendByteCopy(keySeed, (byte)2));
        this.fieldType = Serializer.readByte(input);
        // The item count is read here, but the items themselves are read only at the end, after
        // the flag bytes and the two extra ints.
        short itemCount = Serializer.readVarShort(input);
        byte layoutFlags = Serializer.readByte(input);
        byte styleFlags = Serializer.readByte(input);
        this.colIndex = Serializer.readByte(input);
        this.colWidth = Serializer.readByte(input);
        byte columnFlags = Serializer.readByte(input);
        this.groupId = Serializer.readByte(input);
        this.colPriority = Serializer.readByte(input);
        // unpack the bit fields of the packed flag bytes
        this.isDummyAnswer = (layoutFlags & 1) == 1;
        // Masking with 255 first drops the sign extension of the byte, so the unsigned shift never
        // pulls in high bits when bit 7 is set.
        this.labelAlignment = (byte)((layoutFlags & 255) >>> 1 & 3);
        this.valueAlignment = (byte)((layoutFlags & 255) >>> 3 & 3);
        // Worked example for layoutFlags 0xB5 (181). Bit 0 is 1, so the answer is a dummy. Bits
        // 1-2 give 2 for label alignment, bits 3-4 give 2 for value alignment, and bits 5-7 give 5
        // for action.
        this.action = (byte)((layoutFlags & 255) >>> 5 & 7);
        // Action codes 0 to 4 are kept, while 5 to 7 are shifted to 17 to 19, so the example's 5
        // becomes 17.
        if (this.action >= 5) {
            this.action += 12;
        }

        // styleFlags layout: bit 0 is read-only, bits 1-2 label font style, bits 3-4 label font
        // size, bits 5-6 column size type, and bit 7 sorts items by client key.
        this.hasReadOnly = (styleFlags & 1) == 1;
        this.sortItemsByClientKey = ((styleFlags & 255) >>> 7 & 1) == 1;
        this.columnSizeType = (byte)((styleFlags & 255) >>> 5 & 3);
        this.labelFontSize = (byte)((styleFlags & 255) >>> 3 & 3);
        this.labelFontStyle = (byte)((styleFlags & 255) >>> 1 & 3);
        // columnFlags layout: bit 0 is searchable, bit 1 descending, bit 2 sortable, bits 4-5
        // value font style and bits 6-7 value font size. Bit 3 is not read.
        this.colSearchable = (columnFlags & 255 & 1) == 1;
        this.colSortDesc = ((columnFlags & 255) >>> 1 & 1) == 1;
        this.colSortable = ((columnFlags & 255) >>> 2 & 1) == 1;
        this.valueFontStyle = (byte)((columnFlags & 255) >>> 4 & 3);
        this.valueFontSize = (byte)((columnFlags & 255) >>> 6 & 3);
        // The number flag byte and the two extra ints follow the column fields in the stream. They
        // are read only now, since the unpacking above consumes no input.
        byte numberFlags = Serializer.readByte(input);
        this.extraA = Serializer.readVarInt(input);
        this.extraB = Serializer.readVarInt(input);
        this.hasNumber = ((numberFlags & 255) >>> 0 & 1) == 1;
        // The two-bit size type becomes 1 to 4 instead of 0 to 3, and toRecord passes the shifted
        // value on.
        ++this.columnSizeType;
        this.answerItems = new AnswerItem[itemCount];

        for(int index = 0; index < itemCount; ++index) {
            // Items decrypt with the same extended seed, which ties them to this answer's
            // position. Each item is told whether to sort by key or by value.
            this.answerItems[index] = new AnswerItem(input, cipherMode, keySeed);
            this.answerItems[index].setSelected(this.sortItemsByClientKey);
        }

    }

    @Override
    public final String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("answer=[");
        buffer.append("answerID=").append(this.answerId);
        buffer.append("; clientKey=").append(this.clientKey);
        buffer.append("; isDummyAnswer=").append(this.isDummyAnswer);
        buffer.append("; position=").append(this.position);
        buffer.append("; hotkey=").append(this.hotkey);
        buffer.append("; nextQuestionNo=").append(this.nextQuestionNo);
        buffer.append("; action=").append(this.action);
        buffer.append("; answerText=").append(this.answerText);
        buffer.append("; attributeType=").append(this.attributeType);
        buffer.append("; predefinedValue=").append(this.predefinedValue);
        buffer.append("; columnSizeType=").append(this.columnSizeType);
        buffer.append("; sortItemsByClientKey=").append(this.sortItemsByClientKey);
        buffer.append("; labelAlignment=").append(this.labelAlignment);
        buffer.append("; valueAlignment=").append(this.valueAlignment);
        buffer.append("; labelFontSize=").append(this.labelFontSize);
        buffer.append("; labelFontStyle=").append(this.labelFontStyle);
        buffer.append("; valueFontSize=").append(this.valueFontSize);
        buffer.append("; valueFontStyle=").append(this.valueFontStyle);
        buffer.append("; colSortDesc=").append(this.colSortDesc);
        buffer.append("; colWidth=").append(this.colWidth);
        buffer.append("; colIndex=").append(this.colIndex);
        buffer.append("; colSearchable=").append(this.colSearchable);
        buffer.append("; colPriority=").append(this.colPriority);
        buffer.append("; colSortable=").append(this.colSortable);
        buffer.append("; groupId=").append(this.groupId);
        // Falls back to a count of zero when answerItems is null, as after the no-argument
        // constructor.
        buffer.append("; numAnswerItems=").append((this.answerItems == null ? new AnswerItem[0] : this.answerItems).length);
        buffer.append(']');
        return buffer.toString();
    }

    @Override
    public final int compareTo2(Object other) {
        if(other == null || !(other instanceof Answer))
        {
            return 0;
        }

        Answer otherAnswer = (Answer)other;
        return this.position - otherAnswer.position;
    }

    /**
     * Converts each AnswerItem to its model form in order and passes hasNumber on as byte 1 or 0.
     * answerItems must be non-null, as the decoding constructor leaves it.
     */
    public final com.bridelin.zenlaro.client.model.Answer toRecord() {
        com.bridelin.zenlaro.client.model.AnswerItem[] items = new com.bridelin.zenlaro.client.model.AnswerItem[this.answerItems.length];

        for(int index = 0; index < items.length; ++index) {
            items[index] = this.answerItems[index].toRecord();
        }

        return new com.bridelin.zenlaro.client.model.Answer(this.answerId, this.clientKey, this.isDummyAnswer, this.position, this.hotkey, this.nextQuestionNo, this.action, this.extraA, this.extraB, this.answerText, this.attributeType, this.predefinedValue, items, this.columnSizeType, this.sortItemsByClientKey, (byte)(this.hasNumber ? 1 : 0), this.fieldType, this.labelAlignment, this.valueAlignment, this.labelFontSize, this.labelFontStyle, this.valueFontSize, this.valueFontStyle, this.colSortDesc, this.colIndex, this.colWidth, this.colSearchable, this.colPriority, this.colSortable, this.groupId, this.hasReadOnly);
    }
}
