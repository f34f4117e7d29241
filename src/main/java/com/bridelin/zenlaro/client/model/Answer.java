/*
 * Holds one answer's settings in memory and moves them to and from a binary stream. The stream
 * constructor reads fields in a fixed order and unpacks small settings from packed flag bytes. It
 * runs every text field and the raw data through the cipher mode, each with its own key formed by
 * appending a tag byte to the prefix. It then reads the answer items. writeTo emits the same
 * order, packing and tags, so the two must be changed together. compareTo2 orders answers by
 * position.
 */
package com.bridelin.zenlaro.client.model;

import java.io.DataInput;
import java.io.DataOutput;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;

/**
 * Answer holds the data of an answer: its keys, texts, layout and column
 * settings and its answer items.
 * <p>
 * Raw attribute data is kept in a byte array called data.
 */
public final class Answer implements Orderable {

    protected short answerId;
    protected String clientKey;
    protected short position;
    protected String hotkey;
    protected short nextQuestionNo;
    protected byte action;
    protected int minValue;
    protected int maxValue;
    protected String answerText;
    /**
     * Raw attribute bytes. The stream constructor fills this from its separate data argument, not
     * from the stream, and writeTo does not write it, so it travels apart from the serialized
     * answer.
     */
    protected byte[] data;
    protected String predefinedValue;
    protected boolean isDummyAnswer;
    protected byte columnSizeType;
    protected boolean sortItemsByClientKey;
    protected byte labelSpacing;
    protected boolean isDefault;
    /**
     * Null means no value type; it is read and written as a nullable byte, so null survives a
     * round trip.
     */
    protected Byte valueType;
    protected byte labelAlignment;
    protected byte valueAlignment;
    protected byte labelFontSize;
    protected byte labelFontStyle;
    protected Integer backgroundColor;
    protected byte valueFontSize;
    protected byte valueFontStyle;
    protected Integer colSectionId;
    protected byte colIndex;
    protected boolean colSortDesc;
    protected byte colWidth;
    protected boolean colSearchable;
    protected byte colPriority;
    protected boolean colSortable;
    protected String valueHint;
    protected String subText;
    protected byte subLabelAlignment;
    protected byte subLabelFontSize;
    protected byte subLabelFontStyle;
    protected Integer subLabelColor;
    protected String valueInfo;
    protected byte valueInfoAlignment;
    protected byte valueInfoFontSize;
    protected byte valueInfoFontStyle;
    protected Integer valueInfoColor;
    /**
     * Only one bit of this is stored, so after reading it is 0 or 1; the long constructor defaults
     * it to 1.
     */
    protected byte showTime;
    protected byte valueInfoSpacing;
    protected byte dateFormat;
    protected Byte sortType;
    protected Byte sortDirection;
    protected Integer rowId;
    protected Integer rowWidth;
    protected Integer rowHeight;
    protected Integer iconResource;
    /**
     * Stored as a single bit (bit 2 of its packed byte), so values other than 0 or 1 do not
     * round-trip.
     */
    protected byte extendedFlag;

    /**
     * Decides whether the extended block (type, packed flags, value A and B) appears in the stream
     * at all; when false, the extended fields keep the defaults set just below.
     */
    protected boolean hasExtendedOptions = false;

    protected byte extendedType = -1;
    protected byte extendedFlagA = 0;
    protected byte extendedValueA = -1;
    protected byte extendedValueB = -1;
    protected byte extendedValueC = 2;
    protected byte extendedValueD = 0;

    /**
     * These initializers matter only for the no-argument constructor; every other constructor
     * overwrites both.
     */
    protected byte attributeType = 0;
    protected byte valueLimit = 127;

    /**
     * May be null after the no-argument constructor; getItems then gives an empty array, but
     * writeTo reads items.length directly and needs a non-null array.
     */
    protected AnswerItem[] items;
    protected byte groupId;

    public Answer() {
    }

    /**
     * Copies every setting from the given answer but uses the passed items in place of the
     * original's. The data array, strings and boxed values are shared, not duplicated. The sort
     * flag held by each new item is not changed to match this answer.
     */
    public Answer(Answer answer, AnswerItem[] items) {

        this.answerId = answer.answerId;
        this.clientKey = answer.clientKey;
        this.position = answer.position;
        this.hotkey = answer.hotkey;
        this.nextQuestionNo = answer.nextQuestionNo;
        this.action = answer.action;
        this.minValue = answer.minValue;
        this.maxValue = answer.maxValue;
        this.answerText = answer.answerText;
        // The same byte array is referenced by both answers, so editing its bytes through one
        // shows in the other.
        this.data = answer.data;
        this.predefinedValue = answer.predefinedValue;
        this.attributeType = answer.attributeType;
        this.isDummyAnswer = answer.isDummyAnswer;
        this.columnSizeType = answer.columnSizeType;
        this.valueLimit = answer.valueLimit;
        this.sortItemsByClientKey = answer.sortItemsByClientKey;
        this.labelSpacing = answer.labelSpacing;
        this.isDefault = answer.isDefault;
        this.valueType = answer.valueType;
        this.labelAlignment = answer.labelAlignment;
        this.valueAlignment = answer.valueAlignment;
        this.labelFontSize = answer.labelFontSize;
        this.labelFontStyle = answer.labelFontStyle;
        this.backgroundColor = answer.backgroundColor;
        this.valueFontSize = answer.valueFontSize;
        this.valueFontStyle = answer.valueFontStyle;
        this.colSectionId = answer.colSectionId;
        this.colIndex = answer.colIndex;
        this.colSortDesc = answer.colSortDesc;
        this.colWidth = answer.colWidth;
        this.colSearchable = answer.colSearchable;
        this.colPriority = answer.colPriority;
        this.colSortable = answer.colSortable;
        this.valueHint = answer.valueHint;
        this.subText = answer.subText;
        this.subLabelAlignment = answer.subLabelAlignment;
        this.subLabelFontSize = answer.subLabelFontSize;
        this.subLabelFontStyle = answer.subLabelFontStyle;
        this.subLabelColor = answer.subLabelColor;
        this.valueInfo = answer.valueInfo;
        this.valueInfoAlignment = answer.valueInfoAlignment;
        this.valueInfoFontSize = answer.valueInfoFontSize;
        this.valueInfoFontStyle = answer.valueInfoFontStyle;
        this.valueInfoColor = answer.valueInfoColor;
        this.showTime = answer.showTime;
        this.valueInfoSpacing = answer.valueInfoSpacing;
        this.dateFormat = answer.dateFormat;
        this.sortType = answer.sortType;
        this.sortDirection = answer.sortDirection;
        this.rowId = answer.rowId;
        this.rowWidth = answer.rowWidth;
        this.rowHeight = answer.rowHeight;
        this.iconResource = answer.iconResource;
        this.extendedFlag = answer.extendedFlag;
        this.hasExtendedOptions = answer.hasExtendedOptions;
        this.extendedType = answer.extendedType;
        this.extendedFlagA = answer.extendedFlagA;
        this.extendedValueA = answer.extendedValueA;
        this.extendedValueB = answer.extendedValueB;
        this.extendedValueC = answer.extendedValueC;
        this.extendedValueD = answer.extendedValueD;

        this.items = items;
        this.groupId = answer.groupId;
    }

    /**
     * Sets the given values and resets every field not in the parameter list to the same defaults
     * the field initializers use: nullable fields null, showTime 1, extended type and values A and
     * B at -1, C at 2. columnSizeType is taken as the in-memory value, which is one more than the
     * value stored in the stream.
     */
    public Answer(short answerId, String clientKey, boolean dummyAnswer, short position, String hotkey,
            short nextQuestionNo, byte action, int minValue, int maxValue, String answerText,
            byte attributeType, String predefinedValue, AnswerItem[] items, byte columnSizeType,
            boolean sortItemsByClientKey, byte labelSpacing, byte valueLimit, byte labelAlignment,
            byte valueAlignment, byte labelFontSize, byte labelFontStyle, byte valueFontSize,
            byte valueFontStyle, boolean colSortDesc, byte colIndex, byte colWidth,
            boolean colSearchable, byte colPriority, boolean colSortable, byte groupId, boolean isDefault) {
        this.answerId = answerId;
        this.clientKey = clientKey;
        this.position = position;
        this.hotkey = hotkey;
        this.nextQuestionNo = nextQuestionNo;
        this.action = action;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.answerText = answerText;
        this.attributeType = attributeType;
        this.predefinedValue = predefinedValue;
        this.items = items;
        this.isDummyAnswer = dummyAnswer;
        this.columnSizeType = columnSizeType;
        this.sortItemsByClientKey = sortItemsByClientKey;
        this.labelSpacing = labelSpacing;
        this.valueLimit = valueLimit;
        this.labelAlignment = labelAlignment;
        this.valueAlignment = valueAlignment;
        this.labelFontSize = labelFontSize;
        this.labelFontStyle = labelFontStyle;
        this.valueFontSize = valueFontSize;
        this.valueFontStyle = valueFontStyle;
        this.valueType = null;

        this.colSortDesc = colSortDesc;
        this.colIndex = colIndex;
        this.colWidth = colWidth;
        this.colSearchable = colSearchable;
        this.colPriority = colPriority;
        this.colSortable = colSortable;
        this.groupId = groupId;
        this.isDefault = isDefault;

        this.valueHint = null;
        this.subText = null;
        this.subLabelAlignment = 0;
        this.subLabelFontSize = 0;
        this.subLabelFontStyle = 0;
        this.subLabelColor = null;
        this.valueInfo = null;
        this.valueInfoAlignment = 0;
        this.valueInfoFontSize = 0;
        this.valueInfoFontStyle = 0;
        this.valueInfoColor = null;
        this.showTime = 1;
        this.valueInfoSpacing = 0;
        this.dateFormat = 0;
        this.sortType = null;
        this.sortDirection = null;
        this.rowId = null;
        this.rowWidth = null;
        this.rowHeight = null;
        this.iconResource = null;
        this.extendedFlag = 0;
        this.hasExtendedOptions = false;
        this.extendedType = -1;
        this.extendedFlagA = 0;
        this.extendedValueA = -1;
        this.extendedValueB = -1;
        this.extendedValueC = 2;
        this.extendedValueD = 0;
    }

    /**
     * Reads one answer from input, which must be positioned at its start. The order of reads is
     * the stream layout and must stay in step with writeTo. The data argument and the prefix are
     * supplied by the caller; the prefix is the base key that each field extends with its own tag
     * byte.
     */
    public Answer(DataInput input, byte[] data, CipherMode cipherMode, byte[] prefix) throws Exception {
        answerId = Serializer.readVarShort(input);
        position = Serializer.readVarShort(input);
        hotkey = Serializer.readNullableString(input);
        // working copy of the key prefix
        prefix = DataUtils.concat(prefix, new byte[] {});
        // Field tags used here are 3 clientKey, 0 answerText, 1 predefinedValue, 2 data, 4
        // subText, 6 valueHint and 5 valueInfo. writeTo must use the same tag for each field, or
        // text read back will not match what was written.
        this.clientKey = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 3));
        this.nextQuestionNo = Serializer.readVarShort(input);
        this.answerText = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 0));
        this.attributeType = Serializer.readByte(input);
        this.predefinedValue = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 1));
        // Unlike the other fields, data is not taken from input; the caller's array is passed
        // through the cipher with tag 2.
        this.data = cipherMode.apply(data, DataUtils.appendByteCopy(prefix, (byte) 2));

        valueLimit = Serializer.readByte(input);
        // The item count comes here in the stream, but the items themselves are read only at the
        // very end, after every other field.
        short numAnswerItems = Serializer.readVarShort(input);

        // The two flag bytes are read in stream order now but unpacked further down, after the
        // remaining single-byte fields have been read.
        byte bitFlags = Serializer.readByte(input);
        byte bitFlags2 = Serializer.readByte(input);

        this.colIndex = Serializer.readByte(input);
        this.colWidth = Serializer.readByte(input);

        byte flags_3 = Serializer.readByte(input);
        this.groupId = Serializer.readByte(input);
        this.colPriority = Serializer.readByte(input);

        int bitFlag;

        // Masking with 0xFF turns the signed byte into 0..255, so unsigned shifts see the real bit
        // pattern. Bit 0 is the dummy flag, bits 1-2 label alignment, bits 3-4 value alignment and
        // bits 5-7 the action. Example: byte 0xA5 (-91) gives 165 = 10100101, so dummy is true,
        // labelAlignment is 2, valueAlignment is 0, and the encoded action is 5, which becomes 17.
        bitFlag = bitFlags & 0xFF;
        this.isDummyAnswer = (bitFlag & 1) == 1;
        this.labelAlignment = (byte) (bitFlag >>> 1 & 3);
        this.valueAlignment = (byte) (bitFlag >>> 3 & 3);
        // Three bits give encoded actions 0..7, so after the remap below the action is 0..4 or
        // 17..19.
        this.action = (byte) (bitFlag >>> 5 & 7);
        // encoded actions from 5 on stand for actions from 17 on
        if (this.action >= 5)
            this.action = (byte) (this.action + 12);

        bitFlag = bitFlags2 & 0xFF;
        // Layout of the second flag byte: bit 0 isDefault, bits 1-2 label font style, bits 3-4
        // label font size, bits 5-6 column size type (0..3 before the increment further down), bit
        // 7 sort items by key.
        this.isDefault = (bitFlag & 1) == 1;
        this.sortItemsByClientKey = ((bitFlag >>> 7 & 1) == 1);
        this.columnSizeType = (byte) (bitFlag >>> 5 & 3);
        this.labelFontSize = (byte) (bitFlag >>> 3 & 3);
        this.labelFontStyle = (byte) (bitFlag >>> 1 & 3);

        // Layout of the third flag byte: bit 0 searchable, bit 1 sort descending, bit 2 sortable,
        // bit 3 showTime, bits 4-5 value font style, bits 6-7 value font size.
        bitFlag = flags_3 & 0xFF;
        this.colSearchable = (bitFlag >>> 0 & 1) == 1;
        this.colSortDesc = (bitFlag >>> 1 & 1) == 1;
        this.colSortable = (bitFlag >>> 2 & 1) == 1;
        this.showTime = (byte) (bitFlag >>> 3 & 1);
        this.valueFontStyle = (byte) (bitFlag >>> 4 & 3);
        this.valueFontSize = (byte) (bitFlag >>> 6 & 3);

        // Each following packed byte is read straight from the stream and split into four two-bit
        // fields, lowest bits first, in the same order writeTo packs them.
        bitFlag = Serializer.readByte(input) & 0xFF;
        this.labelSpacing = (byte) (bitFlag >>> 0 & 3);
        this.subLabelFontStyle = (byte) (bitFlag >>> 2 & 3);
        this.subLabelFontSize = (byte) (bitFlag >>> 4 & 3);
        this.subLabelAlignment = (byte) (bitFlag >>> 6 & 3);

        bitFlag = Serializer.readByte(input) & 0xFF;
        this.valueInfoFontStyle = (byte) (bitFlag >>> 0 & 3);
        this.valueInfoFontSize = (byte) (bitFlag >>> 2 & 3);
        this.valueInfoAlignment = (byte) (bitFlag >>> 4 & 3);
        this.valueInfoSpacing = (byte) (bitFlag >>> 6 & 3);

        // Only bits 0-1 (date format) and bit 2 (extended flag) are used; the upper five bits are
        // ignored.
        bitFlag = Serializer.readByte(input) & 0xFF;
        this.dateFormat = (byte) (bitFlag >>> 0 & 3);
        this.extendedFlag = (byte) (bitFlag >>> 2 & 1);

        // Each of these three may come back null, and the getters then return null.
        this.valueType = Serializer.readNullableByte(input);
        this.sortType = Serializer.readNullableByte(input);
        this.sortDirection = Serializer.readNullableByte(input);

        this.minValue = Serializer.readVarInt(input);
        this.maxValue = Serializer.readVarInt(input);

        this.subText = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 4));
        this.valueHint = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 6));
        this.valueInfo = cipherMode.applyToText(Serializer.readBytes(input), DataUtils.appendByteCopy(prefix, (byte) 5));

        // The extended block is present only when this flag is true; otherwise nothing is read and
        // the extended fields keep their initializer defaults.
        this.hasExtendedOptions = Serializer.readBool(input);
        if (this.hasExtendedOptions) {
            this.extendedType = Serializer.readByte(input);

            bitFlag = Serializer.readByte(input) & 0xFF;
            this.extendedFlagA = (byte) (bitFlag >>> 0 & 3);
            this.extendedValueC = (byte) (bitFlag >>> 2 & 3);
            this.extendedValueD = (byte) (bitFlag >>> 4 & 3);

            this.extendedValueA = Serializer.readByte(input);
            this.extendedValueB = Serializer.readByte(input);
        }

        // Eight nullable ints in a fixed order; writeTo writes them in the same order, so swapping
        // any two here breaks compatibility.
        this.backgroundColor = Serializer.readNullableInt(input);
        this.subLabelColor = Serializer.readNullableInt(input);
        this.colSectionId = Serializer.readNullableInt(input);
        this.valueInfoColor = Serializer.readNullableInt(input);
        this.iconResource = Serializer.readNullableInt(input);
        this.rowId = Serializer.readNullableInt(input);
        this.rowWidth = Serializer.readNullableInt(input);
        this.rowHeight = Serializer.readNullableInt(input);

        // This raises the stored column size type (0..3) to the in-memory range 1..4. It runs
        // after the bit unpacking so that the shift above still sees the raw two bits.
        this.columnSizeType = (byte) (this.columnSizeType + 1);
        // Items come last in the stream. Each item is given the same working prefix and this
        // answer's sort-by-key flag, so the items order themselves the way the answer asks.
        this.items = new AnswerItem[numAnswerItems];
        for (int idx = 0; idx < numAnswerItems; ++idx) {
            this.items[idx] = new AnswerItem(input, cipherMode, prefix);
            this.items[idx].setSortByKey(this.sortItemsByClientKey);
        }
    }

    public final short getAnswerId() {
        return answerId;
    }

    public final short getPosition() {
        return position;
    }

    public final String getHotkey() {
        return hotkey;
    }

    public final String getClientKey() {
        return clientKey;
    }

    public final short getNextQuestionNo() {
        return nextQuestionNo;
    }

    public final byte getAction() {
        return action;
    }

    public final int getMinValue() {
        return minValue;
    }

    public final int getMaxValue() {
        return maxValue;
    }

    public final String getAnswerText() {
        return answerText;
    }

    public final String getPredefinedValue() {
        return predefinedValue;
    }

    public final byte getAttributeType() {
        return attributeType;
    }

    /**
     * Returns the internal array itself when it is set, so changes made through it alter this
     * answer. A fresh empty array stands in for a null one, letting callers iterate without a null
     * check.
     */
    public final AnswerItem[] getItems() {
        return items == null ? new AnswerItem[0] : items;
    }

    public final boolean isDummyAnswer() {
        return isDummyAnswer;
    }

    public final byte getColumnSizeType() {
        return columnSizeType;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public final byte[] getData() {
        return data;
    }

    public final boolean isSortItemsByClientKey() {
        return sortItemsByClientKey;
    }

    public final byte getLabelSpacing() {
        return labelSpacing;
    }

    public final boolean isDefault() {
        return isDefault;
    }

    public final byte getValueLimit() {
        return valueLimit;
    }

    public final Byte getValueType() {
        return valueType;
    }

    public final byte getValueAlignment() {
        return valueAlignment;
    }

    public final byte getLabelAlignment() {
        return labelAlignment;
    }

    public final byte getLabelFontSize() {
        return labelFontSize;
    }

    public final byte getLabelFontStyle() {
        return labelFontStyle;
    }

    public final Integer getBackgroundColor() {
        return backgroundColor;
    }

    public final byte getValueFontSize() {
        return valueFontSize;
    }

    public final byte getValueFontStyle() {
        return valueFontStyle;
    }

    public final Integer getColSectionId() {
        return colSectionId;
    }

    public final boolean isColSortDesc() {
        return colSortDesc;
    }

    public final byte getColIndex() {
        return colIndex;
    }

    public final byte getColWidth() {
        return colWidth;
    }

    public final boolean isColSearchable() {
        return colSearchable;
    }

    public final boolean isColSortable() {
        return colSortable;
    }

    public final byte getColPriority() {
        return colPriority;
    }

    public final byte getGroupId() {
        return groupId;
    }

    public final byte getExtendedType() {
        return extendedType;
    }

    public final String getValueHint() {
        return valueHint;
    }

    public final String getSubText() {
        return subText;
    }

    public final byte getSubLabelAlignment() {
        return subLabelAlignment;
    }

    public final byte getSubLabelFontSize() {
        return subLabelFontSize;
    }

    public final byte getSubLabelFontStyle() {
        return subLabelFontStyle;
    }

    public final Integer getSubLabelColor() {
        return subLabelColor;
    }

    public final String getValueInfo() {
        return valueInfo;
    }

    public final byte getValueInfoAlignment() {
        return valueInfoAlignment;
    }

    public final byte getValueInfoFontSize() {
        return valueInfoFontSize;
    }

    public final byte getValueInfoFontStyle() {
        return valueInfoFontStyle;
    }

    public final Integer getValueInfoColor() {
        return valueInfoColor;
    }

    public final byte getShowTime() {
        return showTime;
    }

    public final byte getValueInfoSpacing() {
        return valueInfoSpacing;
    }

    public final byte getDateFormat() {
        return dateFormat;
    }

    public final Byte getSortType() {
        return sortType;
    }

    public final Byte getSortDirection() {
        return sortDirection;
    }

    public final boolean hasExtendedOptions() {
        return hasExtendedOptions;
    }

    public final byte getExtendedFlagA() {
        return extendedFlagA;
    }

    public final byte getExtendedValueA() {
        return extendedValueA;
    }

    public final byte getExtendedValueB() {
        return extendedValueB;
    }

    public final byte getExtendedValueC() {
        return extendedValueC;
    }

    public final byte getExtendedValueD() {
        return extendedValueD;
    }

    public final Integer getIconResource() {
        return iconResource;
    }

    public final byte getExtendedFlag() {
        return extendedFlag;
    }

    public final Integer getRowId() {
        return rowId;
    }

    public final Integer getRowWidth() {
        return rowWidth;
    }

    public final Integer getRowHeight() {
        return rowHeight;
    }

    /**
     * Writes this answer in the exact layout the stream constructor reads: same field order, the
     * same flag-byte packing and the same cipher tags. items must be non-null. The data bytes are
     * not written.
     */
    public final void writeTo(DataOutput output, CipherMode cipherMode, byte[] prefix) throws Exception {
        Serializer.writeVarShort(answerId, output);
        Serializer.writeVarShort(position, output);
        Serializer.writeString(hotkey, output);
        // working copy of the key prefix
        prefix = DataUtils.concat(prefix, new byte[] {});
        Serializer.writeBytes(cipherMode.applyString(this.clientKey, DataUtils.appendByteCopy(prefix, (byte) 3)), output);
        Serializer.writeVarShort(nextQuestionNo, output);
        Serializer.writeBytes(cipherMode.applyString(this.answerText, DataUtils.appendByteCopy(prefix, (byte) 0)), output);
        Serializer.writeByte(attributeType, output);
        Serializer.writeBytes(cipherMode.applyString(this.predefinedValue, DataUtils.appendByteCopy(prefix, (byte) 1)), output);
        Serializer.writeByte(valueLimit, output);
        // The count is cast to short, so more than 32767 items would not be written correctly; the
        // reader uses it to size the item array.
        Serializer.writeVarShort((short) this.items.length, output);

        byte bitFlags;
        byte bitFlags2;
        byte flags_3;

        // Actions above 16 are written as action minus 12, undoing the read-side remap. Example:
        // action 19 becomes 7, and 7 shifted left by 5 is 224, which is -32 as a byte with the
        // same bits. Actions up to 7 are written unchanged.
        bitFlags = (byte) (this.action > 16 ? (this.action - 12) << 5 : this.action << 5);
        // Each value must fit its bit width (two bits, 0..3, for the alignments), or it spills
        // into the neighbouring field.
        bitFlags |= this.valueAlignment << 3;
        bitFlags |= this.labelAlignment << 1;
        bitFlags |= this.isDummyAnswer ? 1 : 0;
        Serializer.writeByte(bitFlags, output);

        // columnSizeType is stored one less than held in memory
        bitFlags2 = (byte) ((this.columnSizeType - 1) << 5);
        // With columnSizeType 2, isDefault true and sort on, the byte is 32 + 128 + 1 = 161 (-95
        // as a byte), plus the font bits.
        bitFlags2 |= this.sortItemsByClientKey ? (1 << 7) : 0;
        bitFlags2 |= this.labelFontSize << 3;
        bitFlags2 |= this.labelFontStyle << 1;
        bitFlags2 |= this.isDefault ? 1 : 0;
        Serializer.writeByte(bitFlags2, output);

        Serializer.writeByte(colIndex, output);
        Serializer.writeByte(colWidth, output);

        // Built to the same layout the constructor decodes: bit 0 searchable, bit 1 descending,
        // bit 2 sortable, bit 3 showTime, bits 4-5 style, bits 6-7 size.
        flags_3 = 0;
        flags_3 |= colSearchable ? 1 : 0;
        flags_3 |= colSortDesc ? (1 << 1) : 0;
        flags_3 |= colSortable ? (1 << 2) : 0;
        flags_3 |= showTime << 3;
        flags_3 |= valueFontStyle << 4;
        flags_3 |= valueFontSize << 6;
        Serializer.writeByte(flags_3, output);

        Serializer.writeByte(groupId, output);
        Serializer.writeByte(colPriority, output);

        // Packs four two-bit values, lowest first. Example: labelSpacing 1, subLabelFontStyle 2,
        // subLabelFontSize 0 and subLabelAlignment 3 give 1 + 8 + 0 + 192 = 201.
        Serializer.writeByte((byte) ((labelSpacing << 0) |
                (subLabelFontStyle << 2) |
                (subLabelFontSize << 4) |
                (subLabelAlignment << 6)), output);

        Serializer.writeByte((byte) ((valueInfoFontStyle << 0) |
                (valueInfoFontSize << 2) |
                (valueInfoAlignment << 4) |
                (valueInfoSpacing << 6)), output);

        // Only dateFormat (bits 0-1) and extendedFlag (bit 2) go into this byte; the reader
        // ignores the higher bits.
        Serializer.writeByte((byte) ((dateFormat << 0) |
                (extendedFlag << 2)), output);

        Serializer.writeNullableByte(valueType, output);
        Serializer.writeNullableByte(sortType, output);
        Serializer.writeNullableByte(sortDirection, output);

        Serializer.writeVarInt(minValue, output);
        Serializer.writeVarInt(maxValue, output);

        Serializer.writeBytes(cipherMode.applyString(this.subText, DataUtils.appendByteCopy(prefix, (byte) 4)), output);
        Serializer.writeBytes(cipherMode.applyString(this.valueHint, DataUtils.appendByteCopy(prefix, (byte) 6)), output);
        Serializer.writeBytes(cipherMode.applyString(this.valueInfo, DataUtils.appendByteCopy(prefix, (byte) 5)), output);

        // The extended block is written only when the flag is set, matching the conditional read.
        Serializer.writeBool(hasExtendedOptions, output);
        if (this.hasExtendedOptions) {
            Serializer.writeByte(extendedType, output);

            Serializer.writeByte((byte) ((extendedFlagA << 0) |
                    (extendedValueC << 2) |
                    (extendedValueD << 4)), output);

            Serializer.writeByte(extendedValueA, output);
            Serializer.writeByte(extendedValueB, output);
        }

        Serializer.writeNullableInt(backgroundColor, output);
        Serializer.writeNullableInt(subLabelColor, output);
        Serializer.writeNullableInt(colSectionId, output);
        Serializer.writeNullableInt(valueInfoColor, output);
        Serializer.writeNullableInt(iconResource, output);
        Serializer.writeNullableInt(rowId, output);
        Serializer.writeNullableInt(rowWidth, output);
        Serializer.writeNullableInt(rowHeight, output);

        // Items go last, each with the same working prefix, matching the reading loop.
        for (int idx = 0; idx < this.items.length; ++idx) {
            this.items[idx].writeTo(output, cipherMode, prefix);
        }

    }

    /**
     * Shows most settings and the item count but not every field. It counts items through
     * getItems, so a null array shows as 0.
     */
    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("answer=[");
        sb.append("answerID=").append(answerId);
        sb.append("; clientKey=").append(clientKey);
        sb.append("; isDummyAnswer=").append(isDummyAnswer);
        sb.append("; position=").append(position);
        sb.append("; hotkey=").append(hotkey);
        sb.append("; nextQuestionNo=").append(nextQuestionNo);
        sb.append("; action=").append(action);
        sb.append("; answerText=").append(answerText);
        sb.append("; attributeType=").append(attributeType);
        sb.append("; predefinedValue=").append(predefinedValue);
        sb.append("; columnSizeType=").append(columnSizeType);
        sb.append("; sortItemsByClientKey=").append(sortItemsByClientKey);
        sb.append("; labelAlignment=").append(labelAlignment);
        sb.append("; valueAlignment=").append(valueAlignment);
        sb.append("; labelFontSize=").append(labelFontSize);
        sb.append("; valueFontSize=").append(valueFontSize);
        sb.append("; labelFontStyle=").append(labelFontStyle);
        sb.append("; valueFontStyle=").append(valueFontStyle);
        sb.append("; subLabelAlignment=").append(subLabelAlignment);
        sb.append("; valueInfoAlignment=").append(valueInfoAlignment);
        sb.append("; subLabelFontSize=").append(subLabelFontSize);
        sb.append("; valueInfoFontSize=").append(valueInfoFontSize);
        sb.append("; subLabelFontStyle=").append(subLabelFontStyle);
        sb.append("; valueInfoFontStyle=").append(valueInfoFontStyle);
        sb.append("; subText=").append(subText);
        sb.append("; valueHint=").append(valueHint);
        sb.append("; valueInfo=").append(valueInfo);
        sb.append("; dateFormat=").append(dateFormat);
        sb.append("; colSortDesc=").append(colSortDesc);
        sb.append("; colWidth=").append(colWidth);
        sb.append("; colIndex=").append(colIndex);
        sb.append("; colSearchable=").append(colSearchable);
        sb.append("; colPriority=").append(colPriority);
        sb.append("; colSortable=").append(colSortable);
        sb.append("; groupId=").append(groupId);
        sb.append("; numAnswerItems=").append(getItems().length);
        sb.append(']');
        return sb.toString();
    }

    /**
     * Orders answers by ascending position; subtracting two shorts in int arithmetic cannot
     * overflow (e.g. 3 - 10 = -7). A null or non-Answer argument gives 0 and so counts as equal.
     */
    @Override
    public final int compareTo2(Object obj) {
        int res = 0;
        if (obj != null && obj instanceof Answer) {
            Answer other = (Answer) obj;
            res = this.position - other.position;
        }
        return res;
    }

}
