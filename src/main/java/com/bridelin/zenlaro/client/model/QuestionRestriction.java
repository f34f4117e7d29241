/*
 * Holds one restriction of a question: two byte blocks (cond and expr), a kind and a position. It
 * reads and writes them in one fixed order, and compareTo2 orders restrictions by position.
 */
package com.bridelin.zenlaro.client.model;

import com.bridelin.zenlaro.client.search2.Orderable;
import com.bridelin.serial.Serializer;
import com.bridelin.util.StringUtils2;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class QuestionRestriction implements Orderable {
	protected byte[] cond;
	
	protected byte[] expr;
	
	protected short kind;
	
	protected short pos;
	
	
	public QuestionRestriction() {
	}

	public QuestionRestriction(byte[] cond, byte[] expr, short kind, short pos) {
		this.cond = cond;
		this.expr = expr;
		this.kind = kind;
		this.pos = pos;
	}
	
	/**
	 * Reads cond, expr, kind and pos in the order writeTo writes them, so the two must change
	 * together.
	 */
	public QuestionRestriction(DataInput dis)
		throws IOException {
		cond = Serializer.readBytes(dis);
		expr = Serializer.readBytes(dis);
		kind = Serializer.readVarShort(dis);
		pos = Serializer.readVarShort(dis);
	}

	public final byte[] getCond() {
		return cond;
	}
	
	public final byte[] getExpr() {
		return expr;
	}
	
	public final short getKind() {
		return kind;
	}

	public final void writeTo(DataOutput dos)
		throws Exception {
		Serializer.writeBytes(cond, dos);
		Serializer.writeBytes(expr, dos);
		Serializer.writeVarShort(kind, dos);
		Serializer.writeVarShort(pos, dos);
	}
	
	@Override
	public final String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("questionrestriction=[ COND=").append(StringUtils2.byteArrayLengthString(cond));
		sb.append("; EXPR=").append(StringUtils2.byteArrayLengthString(expr));
		sb.append("").append(kind);
		sb.append("; POS=").append(pos).append(']');
		return sb.toString();
	}
	
	/**
	 * Ascending by pos; for example, pos 2 against pos 7 gives -5. A null or
	 * non-QuestionRestriction argument compares as equal (0).
	 */
	@Override
	public final int compareTo2(Object o) {
		int diff = 0;
		if (o != null && o instanceof QuestionRestriction) {
			QuestionRestriction qUES = (QuestionRestriction) o;
			diff = pos - qUES.pos;
		}
		return diff;
	}
}
