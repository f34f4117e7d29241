/*
 * Wraps an array of Answer records with accessors that take a record index and read each record's
 * column index, text, type, searchable flag and width. The raw bytes, lookup table, count,
 * position and current record are package-visible state not read by these methods.
 */
package com.bridelin.zenlaro.client.exceptions;

import com.bridelin.zenlaro.client.model.Answer;

import java.util.Hashtable;

public final class RecordList {

	Answer current;
	public byte[] rawData = new byte[0];
	Answer[] records = new Answer[0];
	Hashtable index = new Hashtable();
	int count = 0;
	int position = -1;
	final byte kind;


	public RecordList(byte kind) {
		this.kind = kind;
	}


	public final byte[] toBytes() {
		// One byte per record, each its column index; an empty records array gives an empty
		// result.
		byte[] bRet = new byte[this.records.length];
		for (int i = 0; i < bRet.length; i++) {
			bRet[i] = this.records[i].getColIndex();
		}
		return bRet;
	}


	public final String getText(int i) {
		return this.records[i].getAnswerText();
	}


	public final boolean isFlagged(int i) {
		// Records of type 12 are never flagged, whatever their searchable setting.
		return this.getType(i) != 12 ? this.records[i].isColSearchable() : false;
	}


	public final byte getType(int i) {
		// For example, a raw type of -126 becomes 2, while 5 is returned as is.
		byte type = this.records[i].getAttributeType();
		// drop the high bit when it is set
		return (type & (-128)) != 0 ? (byte) (type & Byte.MAX_VALUE) : type;
	}


	public final byte getByte(int i) {
		return this.records[i].getColWidth();
	}


	public final boolean hasByte(int i) {
		// A width of 0 counts as having no byte.
		return this.records[i].getColWidth() != 0;
	}
}
