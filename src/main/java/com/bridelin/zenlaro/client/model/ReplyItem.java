/*
 * Stores one answer's reply as three values, each run through a CipherMode with its own derived
 * key. The key is the caller's key plus 'a', the two bytes of the answer's seed and a type byte: 4
 * for the cipher key, 5 for the reply text, 2 for the answer data. The constructor applies the
 * mode, and the decrypt methods apply it again with the same derivation. writeTo and readFrom move
 * everything except answerData, which is set through setAnswerData.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class ReplyItem {

	//~ Protected Instance Fields ================================================

	protected short answerId;
	/**
	 * Taken from the answer's position; every derived key depends on it, so it must survive
	 * writeTo and readFrom for decryption to work.
	 */
	protected short answerSeed;
	protected byte[] cipherKey;
	protected byte[] replyText;
	protected byte[] answerData;
	protected byte answerType;

	//~ Constructors =============================================================

	/**
	 * Storage class for the reply information of an answer
	 */
	public ReplyItem() {}

	/**
	 * A null answer gives id and seed 0 and leaves answerType at 0, while the three values are
	 * still processed with keys built from seed 0.
	 */
	public ReplyItem(Answer answer, String cipherKey, String replyText,
	    byte[] attributeData, CipherMode cipherMode, byte[] key) throws Exception {
		if (answer!=null) {
			this.answerId = answer.getAnswerId();
			this.answerSeed = answer.getPosition();
		} else {
			this.answerId = 0;
			this.answerSeed = 0;
		}
		this.cipherKey = cipherMode.applyString(cipherKey, deriveKey(key,
		    this.answerSeed, (byte) 4));
		this.replyText = cipherMode.applyString(replyText, deriveKey(key,
		    this.answerSeed, (byte) 5));
		this.answerData = cipherMode.apply(attributeData, deriveKey(key,
		    this.answerSeed, (byte) 2));
		if (answer!=null) this.answerType = answer.getAttributeType();
	}

	//~ Methods ==================================================================

	private static byte[] deriveKey(byte[] key, short seed, byte keyType) {
		// Seed 0x0102 with type 5 appends {'a', 0x01, 0x02, 5} to the key; the casts keep the high
		// byte and then the low byte.
		byte[] storeKey = new byte[] { (byte) 'a', (byte) (seed>>8),
		    (byte) (seed>>0), keyType };
		return DataUtils.concat(key, storeKey);
	}

	public final short getAnswerId() {
		return answerId;
	}

	public final byte[] getAnswerData() {
		return answerData;
	}

	/**
	 * Uses the same type-2 key the constructor used for answerData and returns the result without
	 * changing the field.
	 */
	public final byte[] encryptAnswerData(CipherMode cipher, byte[] key) {
		byte[] answerKey = deriveKey(key, this.answerSeed,
		    (byte) 2);
		return cipher.apply(this.answerData, answerKey);
	}

	public final byte[] getCipherKey() {
		return cipherKey;
	}

	public final String decryptReplyText(CipherMode cipher, byte[] key) throws
	    Exception {
		byte[] answerKey = deriveKey(key, this.answerSeed,
		    (byte) 5);
		return cipher.applyToText(this.replyText, answerKey);
	}

	public final String decryptCipherKey(CipherMode cipher, byte[] key) throws
	    Exception {
		byte[] ckeyKey = deriveKey(key, this.answerSeed,
		    (byte) 4);
		return cipher.applyToText(this.cipherKey, ckeyKey);
	}

	/**
	 * Write out the fields of this reply item, without the answer data
	 *
	 * @throws IOException
	 */
	public final void writeTo(DataOutput out) throws IOException {
		// Order must match readFrom exactly; answerData is left out here.
		Serializer.writeVarShort(answerId, out);
		Serializer.writeVarShort(answerSeed, out);
		Serializer.writeBytes(cipherKey, out);
		Serializer.writeByte(answerType, out);
		Serializer.writeBytes(replyText, out);
	}

	/**
	 * Reads the fields written by writeTo; the answer data is set separately.
	 */
	protected final void readFrom(DataInput in) throws IOException {
		answerId = Serializer.readVarShort(in);
		answerSeed = Serializer.readVarShort(in);
		cipherKey = Serializer.readBytes(in);
		answerType = Serializer.readByte(in);
		replyText = Serializer.readBytes(in);
	}

	protected final void setAnswerData(byte[] data) {
		this.answerData = data;
	}

	@Override
	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("replyitem=[");
		buf.append("ASID=").append(this.answerId);
		buf.append("; CKEY=").append(StringUtils2.bytesToString(this.cipherKey));
		buf.append("; ATYP=").append(String.valueOf(this.answerType));
		buf.append("; RTXT=").append(StringUtils2.bytesToString(this.replyText)).append(']');
		return buf.toString();
	}
}
