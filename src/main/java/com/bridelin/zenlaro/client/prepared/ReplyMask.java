/*
 * Folds reply results into one value: flags are combined nibble by nibble, the two question
 * numbers keep their maxima, and merge treats null as empty.
 */
package com.bridelin.zenlaro.client.prepared;

public final class ReplyMask {

	final public byte flags;
	final public int maxQ;
	final public int maxQAbs;

	public ReplyMask(ReplyMask prev, byte state, int qNumberNorm, int qNumberAbs) {
		if (prev == null) {
			flags = state;
			maxQ = qNumberNorm;
			maxQAbs = qNumberAbs;
		} else {
			// When the flags differ, each nibble is kept if it is equal in both; otherwise the low
			// nibble becomes 1 and the high nibble 0. Example: 0x21 and 0x23 give 0x21.
			short _startSetState = state;
			if (prev.flags != state) {
				_startSetState = 0;
				if ((prev.flags & 0xf) == (state & 0xf)) {
					_startSetState |= state & 0xf;
				} else {
					_startSetState |= 1;
				}
				if ((prev.flags & 0xf0) == (state & 0xf0)) {
					_startSetState |= state & 0xf0;
				}
			}
			flags = (byte) _startSetState;
			maxQ = Math.max(prev.maxQ, qNumberNorm);
			maxQAbs = Math.max(prev.maxQAbs, qNumberAbs);
		}
	}

	public static ReplyMask merge(final ReplyMask m1, final ReplyMask m2) {
		final ReplyMask ret;
		if (m2 != null) {
			if (m1 == null) {
				ret = m2;
			} else {
				ret = new ReplyMask(m1, m2.flags, m2.maxQ, m2.maxQAbs);
			}
		} else {
			ret = m1;
		}
		return ret;
	}
}
