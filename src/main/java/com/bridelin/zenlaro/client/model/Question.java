/*
 * Holds one survey question in two forms: a clear header and a decoded field set. The header is a
 * question number, an answer count, an encrypted block and one key block per answer, and
 * readFields fills it when the stream constructor runs. decode decrypts the block with the Cipher
 * and parses every field in a fixed order, then the answers, restrictions and validations. encode
 * writes the same fields in the same order and stores the encrypted result back in encryptedBlock.
 * The title, text and hint are also passed through the CipherMode, using a key built from the
 * caller's key, the question's salt and one suffix byte per field.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.context.crypto.Cipher;
import com.bridelin.zenlaro.client.error.ZenlaroException;
import com.bridelin.serial.Serializer;
import com.bridelin.util.ByteContainer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Question {

	//~ Public Instance Fields ===================================================

	public short questionNumber;
	/**
	 * Sizes both keyBlocks and the answers array in decode, so it must equal the number of answers
	 * that encode writes, or the stream will not parse back.
	 */
	public int answerCount;
	/**
	 * Cipher output of encode and the input of decode; it covers every field below this header.
	 */
	public byte[] encryptedBlock;
	/**
	 * One entry per answer, matched by index: decode hands keyBlocks[i] to the constructor of
	 * answer i.
	 */
	public ByteContainer[] keyBlocks;

	//~ Protected Instance Fields ================================================

	protected Validation[] validations = null;
	protected byte questionType;
	protected byte pageDefault;
	protected long pageUsage;
	protected byte pageType;
	protected byte[] salt;
	protected QuestionRestriction[] restrictions;
	protected Answer[] answers;
	protected String title;
	protected String text;
	protected byte iconId;
	protected short pageNumber;
	protected byte qualifier;
	protected byte layout;
	protected byte scale;
	protected String hint;
	protected byte[] enabledItems;
	protected byte[] loeItems;
	protected byte[] lotItems;
	protected byte[] lvbItems;
	protected byte[] pexpItems;
	protected byte[] extraData;
	protected byte[] auxData;
	protected int imageId;
	protected byte imageType;
	protected byte flagBits;
	protected boolean scaled;
	protected byte seaMode;
	protected byte stcMode;
	protected byte ssmMode;
	protected byte extraMode;
	/**
	 * These boxed fields may be null; the full constructor sets all of them to null, and only
	 * decode gives them values.
	 */
	protected Byte minValue;
	protected Byte maxValue;
	protected Byte stepValue;
	protected Byte defaultValue;
	protected Byte lowerBound;
	protected Byte upperBound;
	protected Integer minCount;
	protected Integer maxCount;
	protected Byte weight;
	protected Byte shift;
	protected Integer limit;
	protected Byte offset;
	protected Byte padding;
	protected Integer lengthLimit;
	protected Integer widthLimit;
	protected byte navMode;
	protected Byte ratioValue;
	protected boolean flagged;
	protected Byte markerByte;

	//~ Instance Fields ==================================================+=======

	private boolean dirty = false;

	//~ Constructors =============================================================

	public Question() {}

	/**
	 * Copies only the header and shares the same encryptedBlock and keyBlocks arrays. The decoded
	 * fields keep their defaults, so decode must run on the copy before its getters mean anything.
	 */
	public Question(Question original) {
		this.questionNumber = original.questionNumber;
		this.answerCount = original.answerCount;
		this.encryptedBlock = original.encryptedBlock;
		this.keyBlocks = original.keyBlocks;
	}

	/**
	 * Reads only the header; decode has to be called afterwards to fill the other fields.
	 */
	public Question(DataInput in) throws IOException {
		readFields(in);
	}

	/**
	 * Builds a question from decoded values; encryptedBlock stays null until encode runs, and
	 * answerCount must match answers.length for the encoded result to decode again.
	 */
	public Question(short questionNumber, int answerCount,
	    ByteContainer[] keyBlocks, byte questionType, byte pageDefault,
	    long pageUsage, byte pageType, byte[] salt,
	    QuestionRestriction[] restrictions, Validation[] validations,
	    Answer[] answers, String title, String text, byte iconId,
	    short pageNumber, byte qualifier, byte layout, byte scale, String hint,
	    byte[] enabledItems, byte[] loeItems, byte[] lotItems, byte[] lvbItems,
	    byte[] pexpItems, byte[] extraData, byte[] auxData, int imageId,
	    byte imageType, byte flagBits, boolean scaled, byte seaMode,
	    byte stcMode, byte ssmMode, byte extraMode) {
		this.questionNumber = questionNumber;
		this.answerCount = answerCount;
		this.questionNumber = questionNumber;
		this.answerCount = answerCount;
		this.keyBlocks = keyBlocks;
		this.questionType = questionType;
		this.pageDefault = pageDefault;
		this.pageUsage = pageUsage;
		this.pageType = pageType;
		this.salt = salt;
		this.restrictions = restrictions;
		this.validations = validations;
		this.answers = answers;
		this.title = title;
		this.text = text;
		this.iconId = iconId;
		this.pageNumber = pageNumber;
		this.qualifier = qualifier;
		this.layout = layout;
		this.scale = scale;
		this.hint = hint;
		this.enabledItems = enabledItems;
		this.loeItems = loeItems;
		this.lotItems = lotItems;
		this.lvbItems = lvbItems;
		this.pexpItems = pexpItems;
		this.extraData = extraData;
		this.auxData = auxData;
		this.imageId = imageId;
		this.imageType = imageType;
		this.flagBits = flagBits;
		this.scaled = scaled;
		this.seaMode = seaMode;
		this.stcMode = stcMode;
		this.ssmMode = ssmMode;
		this.extraMode = extraMode;
		this.minValue = null;
		this.maxValue = null;
		this.stepValue = null;
		this.defaultValue = null;
		this.lowerBound = null;
		this.upperBound = null;
		this.minCount = null;
		this.maxCount = null;
		this.weight = null;
		this.shift = null;
		this.limit = null;
		this.offset = null;
		this.padding = null;
		this.lengthLimit = null;
		this.widthLimit = null;
		this.navMode = 0;
		this.ratioValue = null;
		this.flagged = false;
		this.markerByte = null;
		this.dirty = false;
	}

	//~ Methods ==================================================================

	public final byte getQuestionType() {
		// Drops the top bit, so a stored (byte)0x85 returns 5.
		return (byte) (0x7F & questionType);
	}

	public final byte getPageDefault() {
		return pageDefault;
	}

	/**
	 * Bit of the default page, or 0 if the default page is negative
	 */
	public final long getPageMask() {
		// pageDefault 3 gives 1L<<3 = 8; for values of 64 and up, Java uses only the low six bits
		// of the shift count, so 65 gives 2.
		return pageDefault<0 ? 0 : 1L << pageDefault;
	}

	public final long getPageUsage() {
		return pageUsage;
	}

	/**
	 * Page usage without the bit of the default page
	 */
	public final long getUnmaskedPageUsage() {
		// With pageUsage 0b1110 and pageDefault 2, the mask is 0b0100 and the result is 0b1010.
		return pageUsage & ~(getPageMask());
	}

	public final byte getPageType() {
		return pageType;
	}

	public final byte[] getSalt() {
		return salt;
	}

	public final String getText() {
		return text;
	}

	public final String getTitle() {
		return title;
	}

	public final byte getIconId() {
		return iconId;
	}

	public final short getPageNumber() {
		return pageNumber;
	}

	public final byte getQualifier() {
		// Low seven bits only; isQualifierFlagged below reads the eighth bit through the sign.
		return (byte) (0x007F & qualifier);
	}

	public final boolean isQualifierFlagged() {
		return qualifier<0;
	}

	public final byte getLayoutMode() {
		// Bits 4 to 6; the byte is sign-extended before the shift, but the 0x7 mask removes those
		// bits, so (byte)0xB5 gives 3 and getLayoutSub gives 5.
		return (byte) (0x0007 & (layout>>>4));
	}

	public final byte getLayoutSub() {
		return (byte) (0x000F & layout);
	}

	public final boolean isLayoutFlagged() {
		return layout<0;
	}

	public final byte getScaleHigh() {
		// High nibble after the shift and mask, so (byte)0xA3 gives 10 here and 3 from
		// getScaleLow.
		return (byte) (0x000F & (scale>>>4));
	}

	public final byte getScaleLow() {
		return (byte) (0x000F & scale);
	}

	public final boolean isFlagged() {
		return flagged;
	}

	public final String getHint() {
		return hint;
	}

	public final int getImageId() {
		return imageId;
	}

	public final byte getImageType() {
		return imageType;
	}

	public final Byte getMinValue() {
		return minValue;
	}

	public final Byte getMaxValue() {
		return maxValue;
	}

	public final Byte getStepValue() {
		return stepValue;
	}

	public final Byte getDefaultValue() {
		return defaultValue;
	}

	public final Byte getLowerBound() {
		return lowerBound;
	}

	public final Byte getUpperBound() {
		return upperBound;
	}

	public final Integer getMinCount() {
		return minCount;
	}

	public final Integer getMaxCount() {
		return maxCount;
	}

	public final Byte getWeight() {
		return weight;
	}

	public final Byte getShift() {
		return shift;
	}

	public final Integer getLimit() {
		return limit;
	}

	public final Byte getOffset() {
		return offset;
	}

	public final Byte getPadding() {
		return padding;
	}

	public final Integer getLengthLimit() {
		return lengthLimit;
	}

	public final Integer getWidthLimit() {
		return widthLimit;
	}

	public final byte getNavMode() {
		return navMode;
	}

	public final Byte getRatioValue() {
		return ratioValue;
	}

	public final Byte getMarkerByte() {
		return markerByte;
	}

	public final QuestionRestriction[] getRestrictions() {
		// A null array gives a new empty array, so callers can loop without a null check; a
		// non-null array is returned as it is, and changes to it alter this question.
		return restrictions == null ? new QuestionRestriction[] {} : restrictions;
	}

	public final Validation[] getValidations() {
		return validations == null ? new Validation[] {} : validations;
	}

	public final Answer[] getAnswers() {
		return answers == null ? new Answer[] {} : answers;
	}

	public final Answer findAnswerByNumber(short answerNumber) {
		// Linear scan over the answers that returns the first one with a matching id, or null when
		// none matches or there are no answers.
		for (Answer answer : getAnswers()) if (answer.getAnswerId()==answerNumber)
			return answer;
		return null;
	}

	/**
	 * Value shared by all answers and restrictions, or -2 if they differ
	 */
	public final short getCommonPageNumber() {
		// -2 marks "no value yet" and is also the result. With next-question numbers 7, 7 and
		// restriction kind 7 the result is 7; with 7, 9 it is -2. With no answers and no
		// restrictions it is also -2. A real value of -2 counts as unset, so the value after it
		// becomes the base.
		short base = -2;
		short current;
		for (Answer answer : getAnswers()) {
			current = answer.getNextQuestionNo();
			if (base==-2) {
				base = current;
				continue;
			}
			if (base!=current) return -2;
			base = current;
		}
		for (QuestionRestriction fra : getRestrictions()) {
			current = fra.getKind();
			if (base==-2) {
				base = current;
				continue;
			}
			if (base!=current) return -2;
			base = current;
		}
		return base;
	}

	public final byte[] getEnabledItems() {
		return enabledItems;
	}

	public final byte[] getAuxData() {
		return auxData;
	}

	public final byte[] getExtraData() {
		return extraData;
	}

	public final byte[] getLoeItems() {
		return loeItems;
	}

	public final byte[] getLotItems() {
		return lotItems;
	}

	public final byte[] getLvbItems() {
		return lvbItems;
	}

	public final boolean isFlagBit1() {
		// Each isFlagBitN tests a single bit of flagBits; flagBits 0x05 makes isFlagBit1 and
		// isFlagBit4 true and the other two false.
		return (flagBits & 0x01)>0;
	}

	public final boolean isFlagBit2() {
		return (flagBits & 0x02)>0;
	}

	public final boolean isFlagBit4() {
		return (flagBits & 0x04)>0;
	}

	public final boolean isFlagBit8() {
		return (flagBits & 0x08)>0;
	}

	public final byte[] getPexpItems() {
		return pexpItems;
	}

	public final boolean isSeaActive() {
		// False as soon as either mode is -1.
		return stcMode!=-1 && seaMode!=-1;
	}

	public final boolean isScaled() {
		return scaled;
	}

	public final byte getSeaMode() {
		return seaMode;
	}

	public final byte getStcMode() {
		return stcMode;
	}

	public final byte getSsmMode() {
		return ssmMode;
	}

	public final byte getExtraMode() {
		return extraMode;
	}

	private void readFields(DataInput in) throws IOException {
		// Header layout: number, count, encrypted block, then exactly answerCount key blocks; a
		// negative count makes the array allocation throw NegativeArraySizeException.
		questionNumber = Serializer.readVarShort(in);
		answerCount = Serializer.readVarInt(in);
		encryptedBlock = Serializer.readBytes(in);
		keyBlocks = new ByteContainer[answerCount];
		for (int i = 0; i<answerCount; i++) {
			keyBlocks[i] = new ByteContainer(Serializer.readBytes(in));
		}
	}

	public final void encode(Cipher cipher, CipherMode cipherMode, byte[] key)
	    throws Exception {
		// Everything is written to an in-memory buffer first, because the cipher encrypts the
		// whole serialized body at once; the clear header is not part of it.
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bo);

		// encode all data
		Serializer.writeByte(questionType, out);
		// Each write here must match a read in decode, in the same position and of the same kind,
		// because the stream has no field tags.
		Serializer.writeByte(pageDefault, out);
		Serializer.writeByte(pageType, out);
		Serializer.writeVarLong(pageUsage, out);
		// The salt is written before any encrypted string, so decode can rebuild missionKey before
		// it needs it.
		Serializer.writeBytes(salt, out);

		// The caller's key followed by this question's salt; every per-field key below extends it.
		byte[] missionKey = DataUtils.concat(key, this.salt);

		// Encode title and question text
		Serializer.writeBytes(cipherMode.applyString(title, DataUtils.appendByteCopy(missionKey,
		    (byte) 1)), out);
		// Text uses suffix 0 and title uses suffix 1; decode uses the same pairing, so swapping
		// them would garble both strings.
		Serializer.writeBytes(cipherMode.applyString(text, DataUtils.appendByteCopy(missionKey,
		    (byte) 0)), out);

		Serializer.writeByte(iconId, out);
		Serializer.writeVarShort(pageNumber, out);
		Serializer.writeByte(qualifier, out);
		Serializer.writeByte(layout, out);
		Serializer.writeByte(scale, out);

		// Encode hint text
		Serializer.writeBytes(cipherMode.applyString(hint, DataUtils.appendByteCopy(missionKey,
		    (byte) 2)), out);

		Serializer.writeByte(flagBits, out);
		Serializer.writeVarInt(imageId, out);
		Serializer.writeByte(imageType, out);
		Serializer.writeBytes(enabledItems, out);
		Serializer.writeBytes(loeItems, out);
		Serializer.writeBytes(lotItems, out);
		Serializer.writeBytes(lvbItems, out);
		Serializer.writeBytes(pexpItems, out);
		Serializer.writeBytes(extraData, out);
		Serializer.writeBytes(auxData, out);
		Serializer.writeBool(scaled, out);
		Serializer.writeByte(seaMode, out);
		Serializer.writeByte(stcMode, out);
		// The restriction and validation counts sit here, before the fixed fields that follow; the
		// answer count is not written because it travels in the clear header.
		Serializer.writeVarInt(restrictions.length, out);
		Serializer.writeVarInt(validations.length, out);
		Serializer.writeByte(ssmMode, out);
		Serializer.writeByte(extraMode, out);
		Serializer.writeNullableByte(minValue, out);
		Serializer.writeNullableByte(maxValue, out);
		Serializer.writeNullableByte(stepValue, out);
		Serializer.writeNullableByte(defaultValue, out);
		Serializer.writeNullableByte(lowerBound, out);
		Serializer.writeNullableByte(upperBound, out);
		Serializer.writeNullableInt(minCount, out);
		Serializer.writeNullableInt(maxCount, out);
		Serializer.writeNullableByte(weight, out);
		Serializer.writeNullableByte(shift, out);
		Serializer.writeNullableInt(limit, out);
		Serializer.writeNullableByte(offset, out);
		Serializer.writeNullableByte(padding, out);
		Serializer.writeNullableInt(lengthLimit, out);
		Serializer.writeNullableInt(widthLimit, out);
		Serializer.writeByte(navMode, out);
		Serializer.writeNullableByte(ratioValue, out);
		Serializer.writeBool(flagged, out);
		Serializer.writeNullableByte(markerByte, out);

		// Answers come first and in array order, since decode rebuilds answer i with keyBlocks[i].
		for (Answer answer : answers) {
			answer.writeTo(out, cipherMode, missionKey);
		}

		// Restrictions are written with no key, while answers and validations are given the cipher
		// mode and missionKey.
		for (QuestionRestriction rest : restrictions) {
			rest.writeTo(out);
		}

		for (Validation val : validations) {
			val.writeTo(out, cipherMode, missionKey);
		}

		// Only encryptedBlock is replaced; answerCount and keyBlocks are not touched.
		encryptedBlock = cipher.encrypt(bo.toByteArray());
	}

	public final void decode(Cipher cipher, CipherMode cipherMode, byte[] key)
	    throws ZenlaroException {

		try {
			// Only the first successful decode parses; later calls return without changing
			// anything. If a read throws, dirty stays false, so the next call starts over on
			// fields that may already be partly overwritten.
			if (!dirty) {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(
				    cipher.decrypt(encryptedBlock)));

				// decode data

				questionType = Serializer.readByte(in);
				pageDefault = Serializer.readByte(in);
				pageType = Serializer.readByte(in);
				pageUsage = Serializer.readVarLong(in);
				salt = Serializer.readBytes(in);

				// Rebuilt from the salt just read, in the same way encode builds it.
				byte[] missionKey = DataUtils.concat(key, this.salt);

				byte[] encTitle = Serializer.readBytes(in);
				title = cipherMode.applyToText(encTitle, DataUtils.appendByteCopy(missionKey,
				    (byte) 1));

				byte[] encText = Serializer.readBytes(in);
				text = cipherMode.applyToText(encText, DataUtils.appendByteCopy(missionKey,
				    (byte) 0));

				iconId = Serializer.readByte(in);
				pageNumber = Serializer.readVarShort(in);
				qualifier = Serializer.readByte(in);
				layout = Serializer.readByte(in);
				scale = Serializer.readByte(in);

				byte[] encHint = Serializer.readBytes(in);
				hint = cipherMode.applyToText(encHint, DataUtils.appendByteCopy(missionKey,
				    (byte) 2));

				flagBits = Serializer.readByte(in);
				imageId = Serializer.readVarInt(in);
				imageType = Serializer.readByte(in);
				enabledItems = Serializer.readBytes(in);
				loeItems = Serializer.readBytes(in);
				lotItems = Serializer.readBytes(in);
				lvbItems = Serializer.readBytes(in);
				pexpItems = Serializer.readBytes(in);
				extraData = Serializer.readBytes(in);
				auxData = Serializer.readBytes(in);
				scaled = Serializer.readBool(in);
				seaMode = Serializer.readByte(in);
				stcMode = Serializer.readByte(in);
				// Counts for the restriction and validation arrays read at the end.
				int iFra = Serializer.readVarInt(in);
				int iVal = Serializer.readVarInt(in);
				ssmMode = Serializer.readByte(in);
				extraMode = Serializer.readByte(in);
				minValue = Serializer.readNullableByte(in);
				maxValue = Serializer.readNullableByte(in);
				stepValue = Serializer.readNullableByte(in);
				defaultValue = Serializer.readNullableByte(in);
				lowerBound = Serializer.readNullableByte(in);
				upperBound = Serializer.readNullableByte(in);
				minCount = Serializer.readNullableInt(in);
				maxCount = Serializer.readNullableInt(in);
				weight = Serializer.readNullableByte(in);
				shift = Serializer.readNullableByte(in);
				limit = Serializer.readNullableInt(in);
				offset = Serializer.readNullableByte(in);
				padding = Serializer.readNullableByte(in);
				lengthLimit = Serializer.readNullableInt(in);
				widthLimit = Serializer.readNullableInt(in);
				navMode = Serializer.readByte(in);
				ratioValue = Serializer.readNullableByte(in);
				flagged = Serializer.readBool(in);
				markerByte = Serializer.readNullableByte(in);

				// The array is sized by the header's answerCount, and readFields made exactly that
				// many keyBlocks, so the index is always in range.
				answers = new Answer[answerCount];
				for (int i = 0; i<answerCount; i++) {
					answers[i] = new Answer(in, keyBlocks[i].data, cipherMode, missionKey);
				}

				restrictions = new QuestionRestriction[iFra];
				for (int i = 0; i<iFra; i++) {
					restrictions[i] = new QuestionRestriction(in);
				}

				validations = new Validation[iVal];
				for (int i = 0; i<iVal; i++) {
					validations[i] = new Validation(in, cipherMode, missionKey);
				}
				// Set only after every read has succeeded.
				dirty = true;
			}
		} catch (Exception e) {
			// Any failure, including a decryption error or a stream that ends early, reaches
			// callers as this exception, with the cipher and the cause attached.
			throw new ZenlaroException((short) 13,
			    cipher, e,
			    (byte) 3);
		}
	}

	@Override
	public String toString() {
		// Byte arrays and sub-arrays are shown as lengths, not contents; title and text stay null
		// until decode or the full constructor sets them.
		StringBuffer buf = new StringBuffer(256);
		buf.append("question=[QNUM=").append(questionNumber);
		buf.append("; QTIT=").append(title);
		buf.append("; QTYP=").append(questionType);
		buf.append("; QICO=").append(iconId);
		buf.append("; PDEF=").append(pageDefault);
		buf.append("; PUSE=").append(pageUsage);
		buf.append("; PTYP=").append(pageType);
		buf.append("; QTXT=").append(text);
		buf.append("; IMID=").append(imageId);
		buf.append("; IMTP=").append(imageType);
		buf.append("; BNAV=").append(isFlagBit1());
		buf.append("; ENA=").append(StringUtils2.byteArrayLengthString(enabledItems));
		buf.append("; LOE=").append(StringUtils2.byteArrayLengthString(loeItems));
		buf.append("; LOT=").append(StringUtils2.byteArrayLengthString(lotItems));
		buf.append("; LVB=").append(StringUtils2.byteArrayLengthString(lvbItems));
		buf.append("; PEXP=").append(StringUtils2.byteArrayLengthString(pexpItems));
		buf.append("; SEA=").append(isSeaActive());
		buf.append("; SCA=").append(scaled);
		buf.append("; STC=").append(seaMode);
		buf.append("; SSM=").append(stcMode);
		buf.append("; RSTR=").append(StringUtils2.arrayLengthString(getRestrictions()));
		buf.append("; VALI=").append(StringUtils2.arrayLengthString(getValidations()));
		buf.append("; ANSW=").append(getAnswers().length).append(']');
		return buf.toString();
	}
}
