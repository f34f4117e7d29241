/*
 * Holds one validation step: cond and expr byte blocks, a text, a type byte, a position and a back
 * flag. Only the text passes through the given CipherMode with the key: the reading constructor
 * uses applyToText and writeTo uses applyString. Both take fields in the same order, pos first, so
 * the two must change together. compareTo2 orders validations by pos.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.crypto.mode.CipherMode;
import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.DataUtils;
import com.bridelin.util.StringUtils2;
import java.io.DataInput;
import java.io.DataOutput;
import java.util.Hashtable;

public final class Validation implements Orderable {
	public Hashtable attributes;
	
	protected byte[] cond;
	
	protected byte[] expr;
	
	protected String text;

	protected byte type;

	protected short pos;
	
	protected boolean back = false;
	
	protected Validation() {
	}

	public Validation(DataInput dis, CipherMode cipherMode,
						byte[] key) throws Exception {
		pos = Serializer.readVarShort(dis);
		byte[] keys = DataUtils.concat(key, new byte[0]);
		cond = Serializer.readBytes(dis);
		expr = Serializer.readBytes(dis);
		// Only the text is transformed with the key; cond and expr are kept exactly as read.
		text = cipherMode.applyToText(Serializer.readBytes(dis), keys);
		type = Serializer.readByte(dis);
		back = Serializer.readBool(dis);
	}
	
	public Validation(byte[] cond, byte[] expr, String text, byte type, short pos, boolean back) {
		this.cond = cond;
		this.expr = expr;
		this.text = text;
		this.type = type;
		this.pos = pos;
		this.back = back;
	}

	public final byte[] getCond() {
		return cond;
	}
	
	public final byte[] getExpr() {
		return expr;
	}

	public final String getText() {
		return text;
	}
	
	public final byte getType() {
		return type;
	}

	public final boolean isBack() {
		return back;
	}
	
	public final void writeTo(DataOutput dos, CipherMode cipherMode, byte[] key) throws Exception {
		Serializer.writeVarShort(pos, dos);
		// Builds the key bytes the same way as the reading constructor, so text written here reads
		// back with the same key.
		byte[] keys = DataUtils.concat(key, new byte[0]);
		Serializer.writeBytes(cond, dos);
		Serializer.writeBytes(expr, dos);
		Serializer.writeBytes(cipherMode.applyString(text, keys), dos);
		Serializer.writeByte(type, dos);
		Serializer.writeBool(back, dos);
	}
	
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("validation=[ COND=").append(StringUtils2.byteArrayLengthString(cond));
		sb.append("; TEXT=").append(text);
		sb.append("; TYPE=").append(type);
		sb.append("; POS=").append(pos);
		sb.append("; BACK=").append(back).append(']');
		return sb.toString();
	}

	/**
	 * Ascending by pos; for example, pos 3 against pos 5 gives -2. A null or non-Validation
	 * argument compares as 0.
	 */
	@Override
	public final int compareTo2(Object o) {
		int diff = 0;
		if (o != null && o instanceof Validation) {
			Validation qVC = (Validation) o;
			diff = pos - qVC.pos;
		}
		return diff;
	}
}
